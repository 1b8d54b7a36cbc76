/*
 * Dialog confirm handler that dismisses the dialog and then finishes the video screen; the camera
 * and streams are not touched here.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

/**
 * 对话框退出确认按钮事件监听
 * 
 */
final class VideoExitConfirmListener implements DialogInterface.OnClickListener {
	final UI_Video activity;
	VideoExitConfirmListener(UI_Video uiVideo) {
		this.activity = uiVideo;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
