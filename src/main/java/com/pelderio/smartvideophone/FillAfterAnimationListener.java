/*
 * Animation listener that, once an animation ends, makes the activity's rotate animation keep its
 * final transformation; the start and repeat callbacks do nothing.
 */
package com.pelderio.smartvideophone;

import android.view.animation.Animation;

/**
 * 旋转动画监听
 * 
 */
final class FillAfterAnimationListener implements Animation.AnimationListener {
	final UI_Video activity;

	FillAfterAnimationListener(UI_Video uiVideo) {
		this.activity = uiVideo;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.rotateAnimation.setFillAfter(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
