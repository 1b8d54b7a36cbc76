/*
 * Click handler that shows or hides the video screen's list panel, rotating the toggle button from
 * 0 to 45 degrees on show and back on hide. rectSet acts as a lock: each accepted click clears it,
 * and it is set again once the panel's bounds are recorded.
 */
package com.pelderio.smartvideophone;

import android.view.View;

/**
 * 按钮点击监听--切换面板
 *
 */
public final class PanelToggleListener implements View.OnClickListener {
	final UI_Video activity;
	public PanelToggleListener(UI_Video uiVideo) {
		this.activity = uiVideo;
	}
	@Override
	public void onClick(View v) {
		if (activity.rectSet) {// 避免动画重叠
			activity.rectSet = false;
			activity.guideImage.setVisibility(View.INVISIBLE);
			if (activity.listShown == false) {
				activity.animButton.startAnimation(activity.createRotateAnimation(0f,45f));
				// On the first show the list is only made visible, with no slide, and its bounds
				// are recorded here, so rectSet is restored at once.
				if (activity.firstLaunch) {// 第一次，设置为可见
					activity.firstLaunch = false;
					activity.listView.setVisibility(View.VISIBLE);
					activity.listShown = true;
					// 为了下次动画，搜集数据
					final int left = activity.listView.getLeft();
					final int top = activity.listView.getTop();
					final int width = activity.listView.getWidth();
					final int height = activity.listView.getHeight();
					activity.listRect.left = left;
					activity.listRect.top = top;
					activity.listRect.right = left + width;
					activity.listRect.bottom = top + height;
					activity.rectSet = true;
				} else {
					// Later shows slide by +200 and hides by -200, and rectSet stays false here.
					activity.slideView(activity.listView, 200.0f);
					activity.listShown = true;
				}
			} else {
				activity.slideView(activity.listView, -200.0f);
				activity.animButton.startAnimation(activity.createRotateAnimation(45f,0f));
				activity.listShown = false;
			}
		}
	}
}
