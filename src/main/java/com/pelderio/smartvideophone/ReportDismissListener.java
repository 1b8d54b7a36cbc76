/*
 * Dialog button handler that only dismisses the dialog; the report screen it holds is not used.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

/**
 * 对话框取消监听
 * 
 */
final class ReportDismissListener implements DialogInterface.OnClickListener {
	final UI_User_Report activity;

	ReportDismissListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
