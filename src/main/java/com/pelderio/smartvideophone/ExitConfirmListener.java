/*
 * Dismisses the exit dialog first and only then finishes the UI_Home it was built with.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

/**
 * 退出确认对话框的确定按钮：关闭对话框并退出主页
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final UI_Home home;

	ExitConfirmListener(UI_Home home) {
		this.home = home;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		home.finish();
	}
}
