/*
 * Click handler that dismisses the report screen's regDialog and clears the field; the null check
 * makes a second click do nothing.
 */
package com.pelderio.smartvideophone;

import android.view.View;

/**
 * 对话框取消事件监听
 * 
 */
final class ReportDialogDismissListener implements View.OnClickListener {
	final UI_User_Report activity;

	ReportDialogDismissListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	public final void onClick(View v) {
		if (activity.regDialog != null) {
			activity.regDialog.dismiss();
			activity.regDialog = null;
		}
	}

}
