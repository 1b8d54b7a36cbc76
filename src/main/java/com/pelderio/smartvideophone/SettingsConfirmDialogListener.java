/*
 * Dialog confirm handler that dismisses the dialog and then asks the settings screen to place the
 * service call.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

/**
 * 电话服务呼出确认按钮监听
 * 
 */
final class SettingsConfirmDialogListener implements DialogInterface.OnClickListener {
	final UI_User_Set activity;
	
	SettingsConfirmDialogListener(UI_User_Set uiUserSet) {
		this.activity = uiUserSet;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.callServiceNumber();
	}

}
