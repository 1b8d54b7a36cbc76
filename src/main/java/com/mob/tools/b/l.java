/*
 * Passes each message to k.access$000; returning false leaves it unhandled.
 */
package com.mob.tools.b;

import android.os.Handler;
import android.os.Message;

final class l implements Handler.Callback {
	@Override
	public boolean handleMessage(Message msg) {
		k.access$000(msg);
		return false;
	}
}
