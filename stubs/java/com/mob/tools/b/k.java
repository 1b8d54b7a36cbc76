// Stand-in for the MobTools class com.mob.tools.b.k: access$000(Message), which l calls, runs the
// callback of the m_2 a message carries.
package com.mob.tools.b;

import android.os.Message;

final class k
{
	/** msg.obj is an m_2: its callback handles its message. */
	static void access$000(Message msg)
	{
		m_2 pair = (m_2) msg.obj;
		pair.b.handleMessage(pair.a);
	}
}
