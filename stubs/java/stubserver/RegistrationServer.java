// Part of the stand-in claims back end (see StubServer): the registration server. One F1 frame
// each way per connection: [1 1 T 1][int32 LE 8+length][UTF-8 body]; T=4 asks for an SMS code,
// T=2 verifies it, T=1 asks whether the phone is registered.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RegistrationServer extends TcpService {
	private static final Pattern FIELD = Pattern.compile("\\[([^\\]]*)\\]");

	RegistrationServer(StubServer backend) throws IOException {
		super(backend, StubServer.REGISTRATION_PORT);
	}

	@Override
	void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		byte[] header = readFully(in, 8);
		int length = ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() - 8;
		List<String> fields = new ArrayList<String>();
		Matcher field = FIELD.matcher(new String(readFully(in, length), StandardCharsets.UTF_8));
		while (field.find()) {
			fields.add(field.group(1));
		}
		// [admin][123][phone][device][version] and, to verify, [phone][code]
		String phone = fields.size() > 2 ? fields.get(2) : "";
		String list = "[main][" + StubServer.HOST + "]<" + StubServer.DISPATCH_PORT + ">";
		String answer;
		switch (header[2]) {
		case 4:
			backend.issueCode(phone);
			answer = "[20]";
			break;
		case 2:
			answer = fields.size() > 6 && backend.verifyCode(fields.get(5), fields.get(6)) ? "[9]" + list : "[2]";
			break;
		case 1:
			answer = backend.isRegistered(phone) ? "[0]" + list : "[1]";
			break;
		default:
			answer = "[3]";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(new byte[] { 1, 1, header[2], 1 });
		reply.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(8 + body.length).array());
		reply.write(body);
		socket.getOutputStream().write(reply.toByteArray());
	}
}
