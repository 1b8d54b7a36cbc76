/*
 * Click handler that flips the stored GPS_STATE preference and shows the matching on or off icon
 * on the settings screen.
 */
package com.pelderio.smartvideophone;

import android.view.View;

/**
 * GPS启用和禁用的切换点击监听
 * 
 */
public final class GpsStateToggleListener implements View.OnClickListener {
	final UI_User_Set activity;
	public GpsStateToggleListener(UI_User_Set uiUserSet) {
		this.activity = uiUserSet;
	}

	@Override
	public void onClick(View v) {
		// A missing preference counts as false, so the first click on a fresh install turns GPS
		// on.
		boolean state = !(AppUtils.getInstance().getPrefBoolean(activity, "GPS_STATE", false));
		if (state) {
			activity.imageGps.setImageResource(R.drawable.icon_gps_on);
		} else {
			activity.imageGps.setImageResource(R.drawable.icon_gps_off);
		}
		AppUtils.getInstance().setPrefBoolean(activity, "GPS_STATE", state);
	}
}
