/*
 * Click handler that opens UI_Bill_Details for the case held by the UI_Bill_Sub activity it was
 * built with.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

final class BillDetailsClickListener implements android.view.View.OnClickListener {

	final UI_Bill_Sub billActivity;

	BillDetailsClickListener(UI_Bill_Sub activity) {
		billActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(billActivity, UI_Bill_Details.class);
		// The case id is passed under the "ANJIAN" extra key.
		intent.putExtra("ANJIAN", billActivity.caseId);
		billActivity.startActivity(intent);
	}
}
