// Part of the stand-in claims back end (see StubServer): the agent's video to the phone on
// VIDEO_DOWN_PORT. The agent's startAgentVideo tells the device on its message channel (type 24,
// param 1, "<webId>:127.0.0.1:<port>") to connect here; the app then sends an F4 frame ('@', cmd 1,
// 1, 0, uint16 LE length) "<webId>#<IMEI>". While the agent's video under that webId runs for the
// device, the server sends back-to-back JFIF JPEGs with no framing, one each 100 ms, that it
// draws and encodes itself: frame n is one solid colour, a step round the colour wheel from frame
// n-1. Once the agent stops it (or for any other request) the server closes the connection.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import javax.imageio.ImageIO;

final class AgentVideo extends TcpService {
	static final int WIDTH = 320, HEIGHT = 240;
	private static final long FRAME_MS = 100;

	AgentVideo(StubServer backend) throws IOException {
		super(backend, StubServer.VIDEO_DOWN_PORT);
	}

	@Override
	void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		byte[] header = readFully(in, 6);
		if (header[0] != '@' || header[1] != 1) {
			return;
		}
		String body = new String(readFully(in, (header[4] & 0xFF) | (header[5] & 0xFF) << 8), StubServer.GB2312);
		int hash = body.indexOf('#');
		String webId = hash < 0 ? body : body.substring(0, hash);
		String device = hash < 0 ? "" : body.substring(hash + 1);
		if (!backend.agentVideoAsked(device, webId, body)) {
			return;
		}
		OutputStream out = socket.getOutputStream();
		for (int n = 0; backend.agentVideoRuns(device, webId); n++) {
			out.write(frame(n));
			out.flush();
			backend.agentFrameSent(device);
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Frame n: the picture drawn in its colour, encoded as a JFIF JPEG. */
	static byte[] frame(int n) throws IOException {
		BufferedImage picture = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[WIDTH];
		Arrays.fill(row, Color.HSBtoRGB(n * 0.15f % 1, 1f, 1f));
		for (int y = 0; y < HEIGHT; y++) {
			picture.setRGB(0, y, WIDTH, 1, row, 0, WIDTH);
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpeg", jpeg);
		return jpeg.toByteArray();
	}
}
