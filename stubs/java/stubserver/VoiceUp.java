// Part of the stand-in claims back end (see StubServer): the phone's voice uplink on
// VOICE_UP_PORT. The app asks with an F3 frame ('q', 7) "<phone>#<IMEI>#"; a device registered
// for that phone gets status 2, any other a refusal (3). Then the app sends its voice as 42-byte
// units, "HDTK" and one 38-byte iLBC frame (20 ms), which the back end keeps (StubServer.voice).
package stubserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class VoiceUp extends TcpService {

	VoiceUp(StubServer backend) throws IOException {
		super(backend, StubServer.VOICE_UP_PORT);
	}

	@Override
	void serve(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		byte[] request = readFrame(in);
		String[] fields = new String(request, 3, request.length - 3, StubServer.GB2312).split("#");
		String device = fields.length > 1 ? fields[1] : "";
		boolean known = request[0] == 'q' && request[1] == 7 && fields[0].equals(backend.phoneOf(device));
		socket.getOutputStream().write(frame('q', 7, known ? 2 : 3, ""));
		if (!known) {
			return;
		}
		while (true) {
			byte[] unit = readFully(in, 42);
			if (!new String(unit, 0, 4, StandardCharsets.US_ASCII).equals("HDTK")) {
				throw new IOException("not a voice frame");
			}
			backend.voiceFrame(device, Arrays.copyOfRange(unit, 4, 42));
		}
	}
}
