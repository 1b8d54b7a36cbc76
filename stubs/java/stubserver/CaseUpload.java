// Part of the stand-in claims back end (see StubServer): a case's file upload on the dispatch
// server (request 'q' with priority 13, body <device>#<phone>#<regNum>#<caseId>#<file>#<length>#).
// A registered device and phone and a case opened for that phone get status 2; then exactly
// <length> bytes of the file are read and kept under the case (Case.files), and status 7 ends it.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class CaseUpload {
	/** Go on and send the file; the file is kept. */
	private static final int SEND = 2, KEPT = 7;
	/** Refusals: a device or phone not registered, no such case or another phone's. */
	private static final int NOT_REGISTERED = 3, UNKNOWN_CASE = 4;

	private CaseUpload() {
	}

	static void receive(StubServer backend, InputStream in, OutputStream out, int type, int priority, String[] fields)
			throws IOException {
		if (fields.length < 6 || !fields[1].equals(backend.phoneOf(fields[0])) || !backend.isRegistered(fields[1], fields[2])) {
			out.write(TcpService.frame(type, priority, NOT_REGISTERED, ""));
			return;
		}
		StubServer.Case c = backend.caseOf(fields[3]);
		if (c == null || !c.phone.equals(fields[1])) {
			out.write(TcpService.frame(type, priority, UNKNOWN_CASE, ""));
			return;
		}
		out.write(TcpService.frame(type, priority, SEND, ""));
		c.files.put(fields[4], TcpService.readFully(in, Integer.parseInt(fields[5])));
		out.write(TcpService.frame(type, priority, KEPT, ""));
	}
}
