package com.pelderio.smartvideophone;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * 面板切换动画事件监听
 * 
 */
final class LayoutAnimationListener implements Animation.AnimationListener {
	final UI_Video activity;
	private final View view;
	LayoutAnimationListener(UI_Video uiVideo, View targetView) {
		this.activity = uiVideo;
		this.view = targetView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		final int left = view.getLeft();
		final int top = view.getTop();
		final int width = view.getWidth();
		final int height = view.getHeight();
		view.clearAnimation();
		activity.panelBounds.left = left;
		activity.panelBounds.top = top;
		activity.panelBounds.right = left+width;
		activity.panelBounds.bottom = top+height;
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)view.getLayoutParams();
		params.setMargins(activity.panelBounds.left, activity.panelBounds.top, activity.panelBounds.right, activity.panelBounds.bottom);
		view.setLayoutParams(params);
		activity.animationReady = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
