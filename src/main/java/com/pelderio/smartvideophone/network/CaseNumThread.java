/*
 * Polls an HTTP URL roughly every five seconds and forwards results to the handler under message
 * id 0xDC, sending 1 at the start and 2 at the end. It stops when the server signals an end or
 * after 300000 ms (five minutes). run never sets the static running flag, so callers must set it
 * true before start. Clearing it from another thread ends the loop within one 500 ms sleep.
 */
package com.pelderio.smartvideophone.network;

import android.os.Handler;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;

public final class CaseNumThread extends Thread {
	public static boolean running = false;
	private final int msgId = 0xDC;
	private String url = "";
	private MessageSender sender = null;

	public CaseNumThread(String url, Handler handler) {
		this.url = url;
		sender = new MessageSender(handler);
	}

	@Override
	public final void run() {
		sender.send(msgId, 1);
		long starttime = System.currentTimeMillis();
		long currenttime = System.currentTimeMillis();
		String responseStr = "";
		loop: while (running) {
			AppUtils.getInstance().logDebug("HK_CaseNumThread",
					new StringBuilder().append(" Url:").append(this.url)
							.toString());
			responseStr = HttpUtils.getInstance().fetchText(this.url);
			AppUtils.getInstance().logDebug("HK_CaseNumThread",
					" Result:" + responseStr);
			// 成功
			if (responseStr.startsWith("1*")) {
				sender.send(msgId, 3, responseStr);
			} else if (responseStr.startsWith("2*")) {
				sender.send(msgId, 4, responseStr);
				break loop;
			} else if (responseStr.startsWith("3*")) {
				sender.send(msgId, 5);
				break loop;
			}
			currenttime = System.currentTimeMillis();
			if (currenttime - starttime > 300000) {
				AppUtils.getInstance().logDebug("HK_CaseNumThread", " break");
				break loop;
			}

			for (int i = 0; running && i < 10; i++) {
				try {
					Thread.sleep(0x1F4);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		running = false;
		sender.send(msgId, 2);
	}
}
