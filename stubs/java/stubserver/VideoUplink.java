// Part of the stand-in claims back end (see StubServer): the phone's live video uplink on
// VIDEO_UP_PORT. The app asks with an F3 frame ('q', 6) "<phone>#<IMEI>"; a device registered for
// that phone gets status 2, any other a refusal (3). Then the app streams "Mtime" + int32 LE time
// in ms + a JPEG, back to back with no framing. For each 20000 bytes received the server sends a
// beat (an F3 frame with status 6 and its clock in ms as ASCII digits): the client frees its
// 40 KiB send window on each beat and takes 20000 bytes per beat interval as its speed.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class VideoUplink extends TcpService {
	private static final int BEAT_BYTES = 20000;

	VideoUplink(StubServer backend) throws IOException {
		super(backend, StubServer.VIDEO_UP_PORT);
	}

	@Override
	void serve(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		byte[] request = readFrame(in);
		String[] fields = new String(request, 3, request.length - 3, StubServer.GB2312).split("#");
		String device = fields.length > 1 ? fields[1] : "";
		boolean known = request[0] == 'q' && request[1] == 6 && fields[0].equals(backend.phoneOf(device));
		out.write(frame('q', 6, known ? 2 : 3, ""));
		if (!known) {
			return;
		}
		long received = 0;
		long beaten = 0;
		while (true) {
			byte[] head = readFully(in, 9);
			if (!new String(head, 0, 5, StandardCharsets.US_ASCII).equals("Mtime")) {
				throw new IOException("not a frame");
			}
			byte[] jpeg = readJpeg(in);
			backend.videoFrame(device, ByteBuffer.wrap(head, 5, 4).order(ByteOrder.LITTLE_ENDIAN).getInt(), jpeg);
			received += head.length + jpeg.length;
			if (received - beaten >= BEAT_BYTES) {
				beaten = received;
				out.write(frame('q', 6, 6, String.valueOf(System.currentTimeMillis())));
			}
		}
	}

	/** Reads one JPEG, up to and including its end marker FF D9. */
	private static byte[] readJpeg(InputStream in) throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		int last = 0;
		for (int b = in.read();; last = b, b = in.read()) {
			if (b < 0) {
				throw new EOFException();
			}
			jpeg.write(b);
			if (last == 0xFF && b == 0xD9) {
				return jpeg.toByteArray();
			}
		}
	}
}
