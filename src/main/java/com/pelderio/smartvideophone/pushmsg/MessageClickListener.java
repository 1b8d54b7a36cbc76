/*
 * Opens details for the message captured at construction by passing its id to
 * MessageAdapter.openDetails, which reloads it and skips messages without a URL.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.view.View;

final class MessageClickListener implements View.OnClickListener {

	private final PushMessage pm;
	/*(non-Javadoc)
	 * @Fields adapter : MessageAdapter
	 */
	final MessageAdapter adapter;
   
  
	/**
	 * 构造函数
	 */
	MessageClickListener(MessageAdapter adapter, PushMessage pm) {
		this.adapter = adapter;
		this.pm = pm;
	}

	@Override
	public final void onClick(View v) {
		adapter.openDetails(pm.getId());
	}
}
