// Part of the stand-in claims back end (see StubServer): the bill fetch on the dispatch server
// (request 'q' with priority 12, body <device>#<phone>#<regNum>#<caseId>#). The bill is built from
// what the back end holds of the case and sent as UTF-8 HTML in three parts, <HK_BODY1> to
// <HK_BODY3>, in F3 data frames (status 16 while more follows, 17 for the last), then status 18.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class BillFetch {
	/** The most bill bytes in one frame. */
	private static final int CHUNK = 256;
	/** Refusals: no such case, the case of another phone. */
	private static final int UNKNOWN_CASE = 4, NOT_YOURS = 5;

	private BillFetch() {
	}

	static void send(StubServer backend, OutputStream out, int type, int priority, String phone, String regNum,
			String caseId) throws IOException {
		StubServer.Case c = backend.caseOf(caseId);
		if (c == null) {
			out.write(TcpService.frame(type, priority, UNKNOWN_CASE, ""));
			return;
		}
		if (!c.phone.equals(phone) || !backend.isRegistered(phone, regNum)) {
			out.write(TcpService.frame(type, priority, NOT_YOURS, ""));
			return;
		}
		byte[] bill = bill(c, backend.platesOf(phone)).getBytes(StandardCharsets.UTF_8);
		for (int at = 0; at < bill.length; at += CHUNK) {
			int n = Math.min(CHUNK, bill.length - at);
			// an F3 frame as TcpService.frame makes them, with the UTF-8 bytes as they are
			out.write(String.format("@%04d", 3 + n).getBytes(StandardCharsets.US_ASCII));
			out.write(new byte[] { (byte) type, (byte) priority, (byte) (at + n < bill.length ? 16 : 17) });
			out.write(bill, at, n);
		}
		out.write(TcpService.frame(type, priority, 18, ""));
	}

	/** Part 1 the case, part 2 the claimant and car, part 3 the files received for the case. */
	private static String bill(StubServer.Case c, List<String> plates) {
		List<String> files;
		synchronized (c.files) {
			files = new ArrayList<String>(c.files.keySet());
		}
		StringBuilder html = new StringBuilder("<HK_BODY1><h3>案件号：").append(esc(c.number)).append("</h3><p>报案时间：")
				.append(esc(c.time)).append("</p></HK_BODY1><HK_BODY2><p>报案手机：").append(esc(c.phone)).append("</p>");
		if (!plates.isEmpty()) {
			html.append("<p>车牌号：").append(esc(String.join("、", plates))).append("</p>");
		}
		if (!c.position.isEmpty()) {
			html.append("<p>出险地点：").append(esc(c.position)).append("</p>");
		}
		html.append("<p>已收资料：").append(files.size()).append("份</p></HK_BODY2><HK_BODY3><p>出单时间：")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("</p><ol>");
		for (String name : files) {
			html.append("<li>").append(esc(name)).append("</li>");
		}
		return html.append("</ol></HK_BODY3>").toString();
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
