/*
 * Dialog confirm handler that starts location on the report screen, shows a toast, and stores
 * GPS_STATE as true so the choice persists in preferences.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

/**
 * 打开GPS确认监听
 * 
 */
final class GpsEnableDialogListener implements DialogInterface.OnClickListener {
	final UI_User_Report activity;

	GpsEnableDialogListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.startLocation();
		activity.showToast("GPS已开启");
		AppUtils.getInstance().setPrefBoolean(activity, "GPS_STATE", true);
	}

}
