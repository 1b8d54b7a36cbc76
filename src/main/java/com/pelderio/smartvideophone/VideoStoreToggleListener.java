/*
 * Click handler that flips the Video_STORE preference on the settings screen and swaps its icon
 * between on and off.
 */
package com.pelderio.smartvideophone;

import android.view.View;

/**
 * 视频启用和禁用的切换点击监听
 * 
 */
public final class VideoStoreToggleListener implements View.OnClickListener {
	final UI_User_Set activity;
	public VideoStoreToggleListener(UI_User_Set uiUserSet) {
		this.activity = uiUserSet;
	}

	@Override
	public void onClick(View v) {
		// The key is case-sensitive and defaults to false, so the first click on a fresh install
		// turns video storing on.
		boolean state = !AppUtils.getInstance().getPrefBoolean(activity, "Video_STORE",
				false);
		if (state) {
			activity.imageVideo.setImageResource(R.drawable.icon_gps_on);
		} else {
			activity.imageVideo.setImageResource(R.drawable.icon_gps_off);
		}
		AppUtils.getInstance().setPrefBoolean(activity, "Video_STORE", state);
	}
}
