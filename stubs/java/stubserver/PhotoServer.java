// Part of the stand-in claims back end (see StubServer): the photo upload on PHOTO_UP_PORT. The
// app asks with an F3 frame ('q', 8) "<phone>#<IMEI>#<seq>#<length>#". A device registered for that
// phone, with a case open for the phone, gets status 2; any other request is refused (3) and kept
// as refused. After status 2 the server reads exactly length bytes, the JPEG, keeps it under the
// case (Case.files) and answers status 7.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class PhotoServer extends TcpService {

	PhotoServer(StubServer backend) throws IOException {
		super(backend, StubServer.PHOTO_UP_PORT);
	}

	@Override
	void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		byte[] request = readFrame(in);
		String header = new String(request, 3, request.length - 3, StubServer.GB2312);
		if (backend.holdPhoto) { // left unanswered, as a stalled link, until the phone closes it
			backend.holdPhoto = false;
			backend.heldPhotoClosed = in.read() == -1;
			return;
		}
		String[] fields = header.split("#");
		StubServer.Case c = null;
		int length = -1;
		if (request[0] == 'q' && request[1] == 8 && fields.length > 3 && fields[0].equals(backend.phoneOf(fields[1]))
				&& fields[3].matches("\\d{1,9}")) {
			c = backend.openCaseOf(fields[0]);
			length = Integer.parseInt(fields[3]);
		}
		if (c == null) {
			backend.photoRefused(header);
			out.write(frame('q', 8, 3, ""));
			return;
		}
		out.write(frame('q', 8, 2, ""));
		backend.photoReceived(c, readFully(in, length));
		out.write(frame('q', 8, 7, ""));
	}
}
