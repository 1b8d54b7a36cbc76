/*
 * Click listener that closes the given PhotoPopupWindow.
 */
package com.pelderio.smartvideophone;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener{
	final PhotoPopupWindow photoDialog;
	public  DismissClickListener(PhotoPopupWindow dialog)
	{
		photoDialog=dialog;
	}
	@Override
	public final void onClick(View view)
	{
		photoDialog.dismiss();
	}
}
