/*
 * Dialog button handler for UI_Bill_Upload that only dismisses the dialog it was clicked in,
 * whatever the button.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

final class UploadDismissListener implements android.content.DialogInterface.OnClickListener {

	final UI_Bill_Upload uploadActivity;

	UploadDismissListener(UI_Bill_Upload activity) {
		uploadActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
