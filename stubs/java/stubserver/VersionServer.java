// Part of the stand-in claims back end (see StubServer): the version server. F6 frames each way:
// [int32 LE 1+n][type][n bytes]. Type 0x1E asks with the client's version: the answer is that
// version when nothing else is published, else "<version>#<notes>" (GB2312), type 0x28 when the
// update is forced. Type 0x1F asks for a version's APK: its length (int32 LE), the client's ack
// [int32 LE 1][0x20], then the bytes.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class VersionServer extends TcpService {

	VersionServer(StubServer backend) throws IOException {
		super(backend, StubServer.VERSION_PORT);
	}

	@Override
	void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		byte[] header = readFully(in, 5);
		String version = new String(readFully(in, intLE(header) - 1), StubServer.GB2312);
		StubServer.Release release = backend.release(header[4] == 0x1E);
		if (header[4] == 0x1E) {
			if (release == null || release.version.equals(version)) {
				out.write(packet(0x1E, version.getBytes(StubServer.GB2312)));
			} else {
				byte[] answer = packet(release.forced ? 0x28 : 0x1E,
						(release.version + "#" + release.notes).getBytes(StubServer.GB2312));
				// stalled (versionStalls): half the body, then nothing until the client hangs up
				out.write(answer, 0, backend.versionStalls ? 5 + (answer.length - 5) / 2 : answer.length);
				while (backend.versionStalls && in.read() != -1) {
				}
			}
		} else if (header[4] == 0x1F && release != null && release.version.equals(version)) {
			out.write(packet(0x1F, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(release.apk.length).array()));
			byte[] ack = readFully(in, 5);
			if (intLE(ack) == 1 && ack[4] == 0x20) {
				out.write(release.apk);
			}
		}
	}

	private static int intLE(byte[] bytes) {
		return ByteBuffer.wrap(bytes, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private static byte[] packet(int type, byte[] body) {
		return ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(1 + body.length)
				.put((byte) type).put(body).array();
	}
}
