/*
 * Click handler that closes the report screen by finishing the activity, with no confirmation.
 */
package com.pelderio.smartvideophone;

import android.view.View;

/**
 * 返回监听
 * 
 */
final class ReportBackListener implements View.OnClickListener {
	final UI_User_Report activity;
	ReportBackListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	public final void onClick(View v) {
		activity.finish();
	}

}
