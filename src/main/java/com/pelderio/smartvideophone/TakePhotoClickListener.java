package com.pelderio.smartvideophone;

import android.view.View;

/**
 * Camera option of PhotoPopupWindow. It starts UI_TakePhoto through the upload screen.
 */
public final class TakePhotoClickListener implements View.OnClickListener{
	final PhotoPopupWindow photoDialog;
	public TakePhotoClickListener(PhotoPopupWindow dialog)
	{
		photoDialog=dialog;
	}
	@Override
	public final void onClick(View view)
	{
		// The photo request code is handed to the upload activity before the popup is dismissed.
		photoDialog.uploadActivity.takePhoto(photoDialog.uploadActivity.photoRequestCode);
		photoDialog.dismiss();
	}
}
