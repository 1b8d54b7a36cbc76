// Part of the stand-in claims back end (see StubServer): the agent's voice to the phone on
// VOICE_DOWN_PORT. The app asks with an F4 frame ('@', 2, 1, 0, uint16 LE length, the voice
// device that the agent named). While the agent talks on that voice device, the server sends
// its voice in real time: a tone of AGENT_TONE_HZ that it makes, 8 kHz PCM16 encoded with iLBC
// (libjitsi, through IlbcCoder), each 20 ms frame as "HDTK" and its 38 bytes.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.jitsi.impl.neomedia.codec.audio.ilbc.IlbcCoder;

final class VoiceDown extends TcpService {

	VoiceDown(StubServer backend) throws IOException {
		super(backend, StubServer.VOICE_DOWN_PORT);
	}

	@Override
	void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		byte[] header = readFully(in, 6);
		if (header[0] != '@' || header[1] != 2) {
			throw new IOException("not a voice request");
		}
		String voice = new String(readFully(in, (header[4] & 0xFF) | (header[5] & 0xFF) << 8), StubServer.GB2312);
		OutputStream out = socket.getOutputStream();
		IlbcCoder coder = new IlbcCoder();
		byte[] pcm = new byte[320];
		byte[] unit = new byte[42];
		System.arraycopy("HDTK".getBytes(StandardCharsets.US_ASCII), 0, unit, 0, 4);
		long start = System.currentTimeMillis();
		for (long sample = 0; backend.talking(voice);) {
			for (int i = 0; i < pcm.length; i += 2, sample++) {
				short value = (short) (8000 * Math.sin(2 * Math.PI * StubServer.AGENT_TONE_HZ * sample / 8000));
				pcm[i] = (byte) value;
				pcm[i + 1] = (byte) (value >> 8);
			}
			coder.encode(pcm, 0, unit, 4);
			out.write(unit);
			try {
				Thread.sleep(Math.max(0, start + sample / 8 - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
