/*
 * Click handler that flips the PHOTO_STORE preference on the settings screen and updates its icon
 * to match.
 */
package com.pelderio.smartvideophone;

import android.view.View;

/**
 * 抓拍启用和禁用的切换点击监听
 * 
 */
public final class PhotoStoreToggleListener implements View.OnClickListener {
	final UI_User_Set activity;
	public PhotoStoreToggleListener(UI_User_Set uiUserSet) {
		this.activity = uiUserSet;
	}

	@Override
	public void onClick(View v) {
		// Unlike the GPS toggle, this default is true, so the first click on a fresh install turns
		// photo storing off.
		boolean state = !AppUtils.getInstance().getPrefBoolean(activity, "PHOTO_STORE",
				true);
		if (state) {
			activity.imagePhoto.setImageResource(R.drawable.icon_gps_on);
		} else {
			activity.imagePhoto.setImageResource(R.drawable.icon_gps_off);
		}
		AppUtils.getInstance().setPrefBoolean(activity, "PHOTO_STORE", state);
	}
}
