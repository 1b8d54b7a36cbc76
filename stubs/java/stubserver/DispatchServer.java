// Part of the stand-in claims back end (see StubServer): the dispatch server. Requests are F2
// ('@', four digits, Base64 with line breaks of [type][priority][1][GB2312 body]); answers are F3.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Base64;

final class DispatchServer extends TcpService {

	DispatchServer(StubServer backend) throws IOException {
		super(backend, StubServer.DISPATCH_PORT);
	}

	@Override
	void serve(Socket socket) throws IOException {
		byte[] packet = Base64.getMimeDecoder().decode(readFrame(socket.getInputStream()));
		int type = packet[0] & 0xFF;
		int priority = packet[1];
		String[] fields = new String(packet, 3, packet.length - 3, StubServer.GB2312).split("#");
		String device = fields[0];
		String phone = fields.length > 1 ? fields[1] : "";
		String regNum = fields.length > 2 ? fields[2] : "";
		OutputStream out = socket.getOutputStream();
		if (type == 'q' && priority == 3) {
			// register the device for a verified phone
			out.write(frame(type, priority, backend.registerDevice(device, phone, regNum) ? 2 : 3, ""));
		} else if (type == 'm') {
			// the configuration: the servers' address and ports, the case poll and cancel pages
			if (!backend.isRegistered(phone, regNum)) {
				out.write(frame(type, priority, 3, ""));
				return;
			}
			String host = StubServer.HOST;
			String web = "http://" + host + ":" + StubServer.WEB_PORT + "/TBserver/";
			String body = host + "#" + host + "#" + host + "#" + host + "#" + StubServer.MESSAGE_PORT + "#"
					+ StubServer.VIDEO_UP_PORT + "#" + StubServer.VOICE_UP_PORT + "#" + StubServer.PHOTO_UP_PORT + "#"
					+ StubServer.VIDEO_DOWN_PORT + "#" + StubServer.VOICE_DOWN_PORT + "#" + StubServer.PHOTO_DOWN_PORT + "#"
					+ web + "caseNum.jsp?mobile=*" + web + "caseCancel.jsp?mobile=#"
					+ (backend.openCaseOf(phone) != null ? "1#" : "0#");
			out.write(frame(type, priority, 2, body));
		} else if (type == 'q' && priority == 12) {
			// the bill of one of the phone's cases
			BillFetch.send(backend, out, type, priority, phone, regNum, fields.length > 3 ? fields[3] : "");
		} else if (type == 'q' && priority == 13) {
			// a file for one of the phone's cases
			CaseUpload.receive(backend, socket.getInputStream(), out, type, priority, fields);
		} else {
			out.write(frame(type, priority, 4, ""));
		}
	}
}
