package com.pelderio.smartvideophone;

import android.view.View;

/**
 * Picks pictures on storage for the upload, then closes the popup.
 */
public final class PickClickListener implements View.OnClickListener{
	final PhotoPopupWindow photoDialog;
	public PickClickListener(PhotoPopupWindow dialog)
	{
		photoDialog=dialog;
	}
	@Override
	public final void onClick(View view)
	{
		// The pick is handled first, and the popup is dismissed after handlePick returns.
		photoDialog.uploadActivity.handlePick();
		photoDialog.dismiss();
	}
}
