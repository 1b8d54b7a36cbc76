/*
 * Dialog cancel handler that only dismisses the dialog and leaves the video screen running.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

/**
 * 对话框取消按钮事件监听
 * 
 */
final class VideoDismissDialogListener implements DialogInterface.OnClickListener {
	final UI_Video activity;

	VideoDismissDialogListener(UI_Video uiVideo) {
		this.activity = uiVideo;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
