/*
 * An AlertDialog with nothing added; its package-private constructor leaves AlertDialogBuilder as
 * the way in from outside this package.
 */
package com.pelderio.smartvideophone.views;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框：标题、内容和按钮由 AlertDialogBuilder 设置
 */
public class PromptDialog extends AlertDialog {

	PromptDialog(Context context) {
		super(context);
	}
}
