// Part of the stand-in claims back end (see StubServer): the message server (push channel) on
// MESSAGE_PORT. The app sends F4 frames ('@', cmd, 1, 0, uint16 LE length, GB2312 body); the
// server sends F5 frames (type, int32 LE param, uint16 LE length, GB2312 body). A connection that
// starts with cmd 11 (the device's IMEI) is the device's long-lived channel: registered, each
// frame recorded, each heartbeat (cmd 9) answered so the client's read timeout never fires. One
// that starts with cmd 0x29 is the status query: one XML answer from the back end's state.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MessageServer extends TcpService {
	static final int REGISTER = 11, HEARTBEAT = 9, STATUS = 0x29;
	private static final Pattern DEVICE = Pattern.compile("<DevHard>([^<]*)</DevHard>");

	MessageServer(StubServer backend) throws IOException {
		super(backend, StubServer.MESSAGE_PORT);
	}

	@Override
	void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		String[] first = readMessage(in);
		int cmd = Integer.parseInt(first[0]);
		if (cmd == STATUS) {
			Matcher device = DEVICE.matcher(first[1]);
			String id = device.find() ? device.group(1) : "";
			backend.received(id, cmd, first[1]);
			out.write(message(STATUS, 0, backend.status(id)));
			return;
		}
		if (cmd != REGISTER) {
			return;
		}
		String device = first[1];
		backend.connected(device, out);
		try {
			backend.received(device, cmd, device);
			send(out, message(REGISTER, 0, ""));
			while (true) {
				String[] next = readMessage(in);
				cmd = Integer.parseInt(next[0]);
				backend.received(device, cmd, next[1]);
				if (cmd == HEARTBEAT) {
					send(out, message(HEARTBEAT, 0, ""));
				}
			}
		} finally {
			backend.disconnected(device, out);
		}
	}

	/** Reads one F4 frame: its cmd and its body. */
	private static String[] readMessage(InputStream in) throws IOException {
		byte[] header = readFully(in, 6);
		if (header[0] != '@') {
			throw new IOException("not a message");
		}
		int length = (header[4] & 0xFF) | (header[5] & 0xFF) << 8;
		return new String[] { String.valueOf(header[1] & 0xFF), new String(readFully(in, length), StubServer.GB2312) };
	}

	/** An F5 frame: type, int32 LE param, uint16 LE length and the GB2312 body. */
	static byte[] message(int type, int param, String body) {
		byte[] text = body.getBytes(StubServer.GB2312);
		ByteBuffer frame = ByteBuffer.allocate(7 + text.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.put((byte) type).putInt(param).putShort((short) text.length).put(text);
		return frame.array();
	}

	/** Writes a whole frame; the agent's frames and the heartbeat answers share the stream. */
	static void send(OutputStream out, byte[] frame) throws IOException {
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}
}
