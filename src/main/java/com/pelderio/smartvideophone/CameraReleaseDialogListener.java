/*
 * Dialog button handler that, while the video screen is active, shuts down the shared camera and
 * closes that screen; when the screen is inactive it only dismisses the dialog.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

/**
 * 对话框释放摄像头并关闭界面按钮事件监听
 * 
 */
final class CameraReleaseDialogListener implements DialogInterface.OnClickListener {
	final UI_Video activity;
	CameraReleaseDialogListener(UI_Video uiVideo) {
		this.activity = uiVideo;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (activity.active) {
			// The camera is a static field on UI_Video, so it is set to null after release and
			// other code then sees it as gone.
			if (UI_Video.camera!=null) {
				UI_Video.camera.stopPreview();
				UI_Video.camera.setPreviewCallback(null);
				activity.previewing=false;
				UI_Video.camera.release();
				UI_Video.camera = null;
				AppUtils.getInstance().logDebug("Camera", "surfaceDestroyed"); 
			}
			activity.finish();
		}
	}
}
