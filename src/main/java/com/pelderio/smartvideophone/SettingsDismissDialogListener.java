/*
 * Dialog cancel handler that only dismisses the dialog; no call is placed and the settings screen
 * is left as it was.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

/**
 * 电话服务呼出取消按钮监听
 * 
 */
final class SettingsDismissDialogListener implements DialogInterface.OnClickListener {
	final UI_User_Set activity;
	
	SettingsDismissDialogListener(UI_User_Set uiUserSet) {
		this.activity = uiUserSet;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
