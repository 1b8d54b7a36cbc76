/*
 * Counts down 60 seconds from a start time given in epoch milliseconds and posts the seconds left
 * under message id 60 about twice a second. run sets the static volatile running flag; stopTimer
 * or the time running out clears it. Code 1 marks the start and code 3 the end.
 */
package com.pelderio.smartvideophone.network;

import android.os.Handler;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;

public final class TimeThread extends Thread {
	public MessageSender sender;
	public static volatile boolean running = false;
	public long now = 0L;
	public long startTime = 0L;
	public long elapsed = 0L;
	public final long limit = 60;
	public int msgId = 60;

	public TimeThread(long startTime, Handler handler) {
		this.startTime = startTime;
		sender = new MessageSender(handler);
	}

	public static void stopTimer() {
		running = false;
	}

	@Override
	public final void run() {
		running = true;
		sender.send(msgId, 1);
		AppUtils.getInstance().logDebug("Time", "start");
		for (;;) {
			if (!running)
				break;
			// elapsed still holds the previous remaining value here (0 on the first pass) and is
			// sent as a Long before the new String value.
			sender.send(msgId, 2, Long.valueOf(elapsed));
			now = System.currentTimeMillis();
			elapsed = (now - startTime) / 1000L;
			AppUtils.getInstance().logDebug("Time", "time:" + elapsed);
			if (elapsed > limit)
				break;
			// The field switches from seconds passed to seconds left, e.g. 15 s after startTime it
			// becomes 45.
			elapsed = limit - elapsed;
			AppUtils.getInstance().logDebug("Time", "time:" + elapsed);
			sender.send(msgId, 2, new StringBuilder().append(elapsed)
					.toString());
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		sender.send(msgId, 3);
		AppUtils.getInstance().logDebug("Time", "finish");
		running = false;
	}
}
