package com.pelderio.smartvideophone.pushmsg;

import android.view.View;

/**
 * Shows the delete dialog for the captured message. Returning true consumes the long press, so
 * the normal click handler does not also fire.
 */
final class MessageLongClickListener implements View.OnLongClickListener {

	private final PushMessage pm;
	/*(non-Javadoc)
	 * @Fields adapter : MessageAdapter
	 */
	final MessageAdapter adapter;
   
  
	/**
	 * 构造函数
	 */
	MessageLongClickListener(MessageAdapter adapter, PushMessage pm) {
		this.adapter = adapter;
		this.pm = pm;
	}

	@Override
	public final boolean onLongClick(View v) {
		adapter.showDeleteDialog(pm);
		return true;
	}
}
