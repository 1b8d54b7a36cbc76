/*
 * Dialog confirm handler that sends a report with the typed car number and gpsCoords, which holds
 * whatever the location listener last set.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

/**
 * 报案对话框确认监听
 * 
 */
final class ReportSendDialogListener implements DialogInterface.OnClickListener {
	final UI_User_Report activity;

	ReportSendDialogListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String carNum = activity.carNumInput.getText().toString();
		String location = activity.gpsCoords;
		activity.sendReportRequest(carNum, location);
	}

}
