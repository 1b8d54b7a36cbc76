package com.pelderio.smartvideophone;

import android.view.View;

/**
 * Closes the photo popup without any further action.
 */
public final class DismissClickListener implements View.OnClickListener{
	final PhotoPopupWindow shareDialog;
	public  DismissClickListener(PhotoPopupWindow photoDialog)
	{
		shareDialog=photoDialog;
	}
	@Override
	public final void onClick(View view)
	{
		shareDialog.dismiss();
	}
}
