/*
 * Only records the title, message and up to two button labels with their listeners; create() then
 * applies them to a new PromptDialog. Each setter returns this so calls can be chained, and a
 * second call to a setter replaces the earlier values. create() does not show the dialog, so the
 * caller has to.
 */
package com.pelderio.smartvideophone.views;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 构建提示对话框：标题、内容，确定和取消按钮；按下按钮后对话框关闭
 */
public class AlertDialogBuilder {
	private final Context context;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	public AlertDialogBuilder(Context context) {
		this.context = context;
	}

	public AlertDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public AlertDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	public PromptDialog create() {
		PromptDialog dialog = new PromptDialog(context);
		// Title and message are applied even when they were never set, in which case they are
		// null.
		dialog.setTitle(title);
		dialog.setMessage(message);
		// A button is added only when its label is set, so a listener given with a null label is
		// dropped.
		if (positiveText != null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
		}
		if (negativeText != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
		}
		return dialog;
	}
}
