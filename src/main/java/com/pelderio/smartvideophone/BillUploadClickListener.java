/*
 * Click listener that hands every click to the given UI_Bill_Upload's onUploadClick.
 */
package com.pelderio.smartvideophone;

import android.view.View;

public final class BillUploadClickListener implements View.OnClickListener{
	final UI_Bill_Upload uploadActivity;
	
	public BillUploadClickListener(UI_Bill_Upload activity)
	{
		uploadActivity=activity;
	}
	
	@Override
	public final void onClick(View view)
	{
		uploadActivity.onUploadClick();
	}
}
