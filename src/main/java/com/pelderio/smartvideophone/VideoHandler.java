/*
 * Handler for the video screen that routes messages by arg1: for 99 and 98 it passes obj as a
 * String, for 317 and 226 it passes arg2, and it ignores other values.
 */
package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

/**
 * 视频界面Handler
 * 
 */
public final class VideoHandler extends Handler {
	final UI_Video activity;

	public VideoHandler(UI_Video uiVideo) {
		this.activity = uiVideo;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.arg1) {
		case 99:
			activity.handleServerResponse((String) msg.obj);
			break;
		case 98:
			// logCaseStatus and handleRecordCode are static, so these two cases don't use the held
			// activity.
			UI_Video.logCaseStatus((String) msg.obj);
			break;
		case 317: {
			UI_Video.handleRecordCode(msg.arg2);
			break;
		}
		case 226:
			activity.showProgress(msg.arg2);
			break;
		default:
			break;
		}
	}
}
