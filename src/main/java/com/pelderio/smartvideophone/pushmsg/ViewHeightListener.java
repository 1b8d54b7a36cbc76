/*
 * After the first layout pass, records the header content's height as the view's headerThreshold,
 * then unregisters itself so it runs only once.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.view.ViewTreeObserver;

final class ViewHeightListener implements
		ViewTreeObserver.OnGlobalLayoutListener {
	//获取控件高度
	final HK_PushMessageView view;
	
	ViewHeightListener(HK_PushMessageView view) {
		this.view = view;
	}
	
	@Override
	public final void onGlobalLayout() {
		view.headerThreshold = view.headerContent.getHeight();
		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
