/*
 * Runs one HTTP GET off the calling thread and reports to the given Handler through a
 * MessageSender under message code 123. It sends status 1 before the request, then status 3
 * carrying the page text, then status 2. A failed fetch still follows that order, with an empty
 * string as the text.
 */
package com.pelderio.smartvideophone.network;

import android.os.Handler;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;

public final class HttpFetchThread extends Thread {
	private String url = "";
	private MessageSender notifier = null;
	private int messageId = 123;

	public HttpFetchThread(String url, Handler handler) {
		this.url = url;
        this.notifier = new MessageSender(handler);
	}

	@Override
	public final void run() {
		this.notifier.send(this.messageId, 1);
		AppUtils.getInstance();
		AppUtils.logDebug("HK_Web_URL_Thread", "Url:" + this.url);
		HttpUtils.getInstance();
		String text;

        // The body is decoded as UTF-8. A bad URL or an I/O error gives an empty string, so the
        // status 3 message cannot tell failure apart from an empty page.
        text = HttpUtils.fetchTextWithCharset(this.url, "UTF-8");

		AppUtils.getInstance();
		AppUtils.logDebug("HK_Web_URL_Thread", "result:" + text);
		// The text goes out before status 2, so a receiver sees the result before the end signal.
		this.notifier.send(this.messageId, 3, text);
		this.notifier.send(this.messageId, 2);
	}
}
