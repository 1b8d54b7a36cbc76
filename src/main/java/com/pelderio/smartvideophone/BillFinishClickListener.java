/*
 * Click handler that closes the UI_Bill_Sub activity it holds by calling finish on it.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class BillFinishClickListener implements android.view.View.OnClickListener {

	final UI_Bill_Sub billActivity;

	BillFinishClickListener(UI_Bill_Sub activity) {
		billActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		billActivity.finish();
	}
}
