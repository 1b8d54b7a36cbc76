package com.pelderio.smartvideophone;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener{
	final PhotoPopupWindow photoDialog;
	public ConfirmClickListener(PhotoPopupWindow dialog)
	{
		photoDialog=dialog;
	}
	@Override
	public final void onClick(View view)
	{
		// The pending data is handed to the upload activity before the popup is dismissed.
		photoDialog.uploadActivity.handleConfirm(photoDialog.uploadActivity.pendingData);
		photoDialog.dismiss();
	}
}
