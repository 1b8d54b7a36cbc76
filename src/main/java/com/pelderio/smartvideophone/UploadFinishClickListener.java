/*
 * Click handler that closes the UI_Bill_Upload activity it holds by calling finish on it.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class UploadFinishClickListener implements android.view.View.OnClickListener {

	final UI_Bill_Upload uploadActivity;

	UploadFinishClickListener(UI_Bill_Upload activity) {
		uploadActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		uploadActivity.finish();
	}
}
