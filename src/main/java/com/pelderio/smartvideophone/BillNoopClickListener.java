/*
 * Click handler for UI_Bill_Sub with an empty onClick, so a click on its view has no effect.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class BillNoopClickListener implements android.view.View.OnClickListener {

	final UI_Bill_Sub billActivity;

	BillNoopClickListener(UI_Bill_Sub activity) {
		billActivity = activity;
	}

	@Override
	public final void onClick(View view) {
	}
}
