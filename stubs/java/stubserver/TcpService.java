// Part of the stand-in claims back end (see StubServer): one TCP port on 127.0.0.1, each
// connection served on its own thread.
package stubserver;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

abstract class TcpService implements Closeable {
	final StubServer backend;
	private final ServerSocket server = new ServerSocket();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final Thread accept;

	TcpService(StubServer backend, int port) throws IOException {
		this.backend = backend;
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(StubServer.HOST, port));
		accept = new Thread(this::acceptAll, getClass().getSimpleName() + ":" + port);
		accept.setDaemon(true);
		accept.start();
	}

	/** Serves one connection; the socket is closed afterwards. */
	abstract void serve(Socket socket) throws IOException;

	private void acceptAll() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				open.add(socket);
				Thread worker = new Thread(() -> {
					try (Socket s = socket) {
						serve(s);
					} catch (IOException e) {
						// the client went away
					} finally {
						open.remove(socket);
					}
				}, getClass().getSimpleName() + " client");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		new DataInputStream(in).readFully(bytes);
		return bytes;
	}

	/** Reads '@', four ASCII digits N and the N bytes that follow (the F2 and F3 frames). */
	static byte[] readFrame(InputStream in) throws IOException {
		byte[] header = readFully(in, 5);
		if (header[0] != '@') {
			throw new IOException("not a frame");
		}
		return readFully(in, Integer.parseInt(new String(header, 1, 4, StandardCharsets.US_ASCII)));
	}

	/** An F3 frame: '@', four digits 3+n, type, priority, status and the n bytes of the GB2312 body. */
	static byte[] frame(int type, int priority, int status, String body) {
		byte[] text = body.getBytes(StubServer.GB2312);
		byte[] frame = new byte[8 + text.length];
		System.arraycopy(String.format("@%04d", 3 + text.length).getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 5);
		frame[5] = (byte) type;
		frame[6] = (byte) priority;
		frame[7] = (byte) status;
		System.arraycopy(text, 0, frame, 8, text.length);
		return frame;
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket socket : open) {
			socket.close();
		}
		try {
			// the port is let go only once the thread blocked in accept() has left it
			accept.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
