/*
 * Click handler that forwards any click to its HK_PushMessageView's startLoadMore, whichever view
 * was tapped.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.view.View;

final class LoadMoreClickListener implements
		View.OnClickListener {
	//监听按钮点击
	final HK_PushMessageView view;
	
	LoadMoreClickListener(HK_PushMessageView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		view.startLoadMore();
	}
}
