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
		if (activity.animationReady) {// 避免动画重叠
			activity.animationReady = false;
			activity.overlayView.setVisibility(View.INVISIBLE);
			if (activity.panelOpen == false) {
				activity.animButton.startAnimation(activity.createRotateAnimation(0f,45f));
				if (activity.firstShow) {// 第一次，设置为可见
					activity.firstShow = false;
					activity.panelView.setVisibility(View.VISIBLE);
					activity.panelOpen = true;
					// 为了下次动画，搜集数据
					final int left = activity.panelView.getLeft();
					final int top = activity.panelView.getTop();
					final int width = activity.panelView.getWidth();
					final int height = activity.panelView.getHeight();
					activity.panelBounds.left = left;
					activity.panelBounds.top = top;
					activity.panelBounds.right = left + width;
					activity.panelBounds.bottom = top + height;
					activity.animationReady = true;
				} else {
					activity.animatePanel(activity.panelView, 200.0f);
					activity.panelOpen = true;
				}
			} else {
				activity.animatePanel(activity.panelView, -200.0f);
				activity.animButton.startAnimation(activity.createRotateAnimation(45f,0f));
				activity.panelOpen = false;
			}
		}
	}
}
