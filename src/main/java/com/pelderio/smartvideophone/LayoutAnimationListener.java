/*
 * Animation-end handler that records a view's bounds in the activity's listRect, moves those left
 * and top values into the view's margins, and then sets rectSet so another panel animation may
 * start.
 */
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
		// Bounds are read before the animation is cleared; the right and bottom margins are kept
		// as they were.
		view.clearAnimation();
		activity.listRect.left = left;
		activity.listRect.top = top;
		activity.listRect.right = left+width;
		activity.listRect.bottom = top+height;
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)view.getLayoutParams();
		params.setMargins(activity.listRect.left, activity.listRect.top, params.rightMargin, params.bottomMargin);
		view.setLayoutParams(params);
		// PanelToggleListener acts only while rectSet is true, so this re-enables the toggle.
		activity.rectSet = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
