/*
 * Long-click handler for UI_Bill_Sub views whose true result tells Android the press was handled,
 * so no click follows it.
 */
package com.pelderio.smartvideophone;

import android.view.View;

/**
 * 长按事件处理：直接消费，不做其他处理
 * 
 */
final class BillLongClickListener implements View.OnLongClickListener {

	final UI_Bill_Sub billActivity;

	BillLongClickListener(UI_Bill_Sub activity) {
		billActivity = activity;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		return true;
	}
}
