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
			activity.onServerMessage((String) msg.obj);
			break;
		case 98:
			UI_Video.onNoticeMessage((String) msg.obj);
			break;
		case 317: {
			UI_Video.onCommand(msg.arg2);
			break;
		}
		case 226:
			activity.onStateChanged(msg.arg2);
			break;
		default:
			break;
		}
	}
}
