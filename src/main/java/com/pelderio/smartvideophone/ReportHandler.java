/*
 * Handler for the report screen that routes each message by arg1, the command, and passes arg2,
 * the status, and obj to the matching activity method. Commands 20, 60, 101, 100 and 123 are
 * handled, and all others are ignored.
 */
package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

/**
 * 报案界面Handler
 * 
 */
public final class ReportHandler extends Handler {
	final UI_User_Report activity;

	public ReportHandler(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		final int PHONE_REGISTER = 20;// 手机号注册【状态】
		final int PHONE_REGISTER_NUM = 60;// 手机号注册【验证码】
		final int PHONE_REGISTER_VERIFY = 101;// 验证码确认后的状态
		final int PHONE_REGISTER_SMS = 100;// 后台短信发送情况
		final int SEND_REPORT = 123;// 报案【状态】
		int cmd = msg.arg1;// 服务器返回的操作指令
		int status = msg.arg2;// 服务器返回的状态
		Object value = msg.obj;
		switch (cmd) {
		case PHONE_REGISTER:
			activity.showVerifyError(status);
			break;
		case SEND_REPORT:
			// The report and verify cases cast obj to String, so senders of these commands must
			// put a String or null there.
			activity.handleReportResult(status, (String) msg.obj);
			break;
		case PHONE_REGISTER_NUM: {
			activity.updateGetNumButton(status, value);
			break;
		}
		case PHONE_REGISTER_VERIFY: {
			activity.handleVerifyResult(status, (String)value);
			break;
		}
		case PHONE_REGISTER_SMS: {
			activity.handleSmsResult(status);
			break;
		}
		default:
			break;
		}
	}
}
