// Stand-in for the MobTools class com.mob.tools.b.k: access$000(Message), which l calls, runs the
// callback of the m a message carries.
package com.mob.tools.b;

import android.os.Message;

final class k
{
	/** msg.obj is an m: its callback handles its message. */
	static void access$000(Message msg)
	{
		m pair = (m) msg.obj;
		pair.b.handleMessage(pair.a);
	}
}
