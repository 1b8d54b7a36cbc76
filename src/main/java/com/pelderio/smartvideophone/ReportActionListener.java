/*
 * Click handler that passes the report button press to the report screen's submitReport method.
 */
package com.pelderio.smartvideophone;

import android.view.View;

/**
 * 报案按钮点击监听
 * 
 */
public final class ReportActionListener implements View.OnClickListener {
	final UI_User_Report activity;

	public ReportActionListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	public final void onClick(View v) {
		activity.submitReport();
	}

}
