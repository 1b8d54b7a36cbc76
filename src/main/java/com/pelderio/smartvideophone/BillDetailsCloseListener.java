/*
 * Closes the bill details screen when the attached view is clicked, by finishing that activity.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class BillDetailsCloseListener implements View.OnClickListener
{

	BillDetailsCloseListener(UI_Bill_Details ui)
    {
    	this.ui = ui;
    }
	@Override
	public final void onClick(View v)
	{
		ui.finish();
	}
	private UI_Bill_Details ui;
}
