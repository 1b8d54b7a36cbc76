/*
 * Holder pairing a Message with a Handler.Callback in two final public fields.
 */
package com.mob.tools.b;

import android.os.Handler;
import android.os.Message;

final class m {
	public final Message a;
	public final Handler.Callback b;
	
	public m(Message a, Handler.Callback b) {
		this.a = a;
		this.b = b;
	}
}
