/*
 * Starts a photo capture from the video screen, guarded by photoBusy so a second click is ignored
 * until the lock is released elsewhere.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class PhotoButtonListener implements View.OnClickListener
{
	PhotoButtonListener(UI_Video ui)
    {
    	this.ui = ui;
    }
	
	@Override
	public final void onClick(View v)
	{
		if(ui.photoBusy||ui.camera==null)
        {
            AppUtils.getInstance().logDebug("m_camera", "mTakePhotoClickListener return");
            return;
        }
        // Capture needs a picture width above 176 and a running preview, else a toast.
        if(ui.photoWidth>176&&ui.previewing==true)
        {
            ui.photoBusy = true;
            AppUtils.getInstance().logDebug("m_camera", "mTakePhotoClickListener Start");
            String focusMode = ui.camera.getParameters().getFocusMode();
            AppUtils.getInstance().logDebug("m_camera", "strFocusMode: " + focusMode);
            // Frame streaming is stopped for the capture, and the picture callback installs
            // frameSender again when it restarts the preview.
            ui.camera.setPreviewCallback(null);
            if(focusMode.equals("auto")||focusMode.equals("macro"))
            {
                ui.camera.cancelAutoFocus();
                ui.focusPending = true;
                ui.camera.autoFocus(ui.focusCallback);
            } else
            {
                ui.camera.takePicture(null, null, ui.photoCallback);
            }
        }
        else
        	ui.showToast("拍照启动失败，不支持该分辨率");
	}
	
	final UI_Video ui;
}
