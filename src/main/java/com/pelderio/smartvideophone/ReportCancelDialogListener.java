/*
 * Dialog cancel handler that dismisses the dialog first and then finishes the report screen, so
 * both close together.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

/**
 * 报案对话框取消监听
 * 
 */
final class ReportCancelDialogListener implements
		DialogInterface.OnClickListener {
	final UI_User_Report activity;

	ReportCancelDialogListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}

}
