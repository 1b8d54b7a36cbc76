// Part of the stand-in claims back end (see StubServer): the push message server. Frames have a
// 9-byte big-endian header (0x02, command, sequence int32, 0x00, body length int16) and a GB2312
// body. The phone says hello once (its last sequence, its device id as the body); the server sends
// each message queued for that device above that sequence (command 1), and a keepalive (command 0,
// no body) with the current sequence whenever nothing came for a while, so the link stays up.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

final class PushServer extends TcpService {
	/** The phone drops a link that is quiet for 6 s. */
	static final long KEEPALIVE_MS = 3000;

	PushServer(StubServer backend) throws IOException {
		super(backend, StubServer.PUSH_PORT);
	}

	@Override
	void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		ByteBuffer hello = ByteBuffer.wrap(readFully(in, 9));
		int sequence = hello.getInt(2);
		String device = new String(readFully(in, Math.max(0, hello.getShort(7))), StubServer.GB2312);
		OutputStream out = socket.getOutputStream();
		while (!socket.isClosed()) {
			List<String> due;
			try {
				due = backend.awaitPushes(device, sequence, KEEPALIVE_MS);
			} catch (InterruptedException e) {
				return;
			}
			for (String body : due) {
				byte[] frame = packet(1, ++sequence, body.getBytes(StubServer.GB2312));
				// a test may have the frame sent in two parts (StubServer.pushSplit), or the link end after the first
				int split = Math.min(backend.pushSplit, frame.length);
				out.write(frame, 0, split);
				out.flush();
				if (split > 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
					if (backend.pushCut) {
						backend.pushCut = false;
						return;
					}
				}
				out.write(frame, split, frame.length - split);
			}
			if (due.isEmpty()) {
				out.write(packet(0, sequence, new byte[0]));
			}
			out.flush();
		}
	}

	/** One frame, header and body. */
	private static byte[] packet(int command, int sequence, byte[] body) {
		return ByteBuffer.allocate(9 + body.length).put((byte) 2).put((byte) command).putInt(sequence).put((byte) 0)
				.putShort((short) body.length).put(body).array();
	}
}
