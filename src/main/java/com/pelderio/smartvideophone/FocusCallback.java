/*
 * Handles the end of an autofocus started for a photo. It takes the picture once if a capture is
 * still pending, or releases the photo lock when the camera is gone.
 */
package com.pelderio.smartvideophone;

import android.hardware.Camera;

final class FocusCallback implements Camera.AutoFocusCallback
{
    FocusCallback(UI_Video ui)
    {
    	this.ui = ui;
    }
    public final void onAutoFocus(boolean success, Camera camera)
    {
        if(UI_Video.camera!=null)
        {
            AppUtils.getInstance().logDebug("m_camera", "mCaremaAutoFocus : " + success);
            if(ui.focusPending)
            {
                // Clearing the flag before takePicture keeps a repeated focus callback from taking
                // a second picture.
                ui.focusPending = false;
                UI_Video.camera.takePicture(null, null, ui.photoCallback);
            }
            AppUtils.getInstance().logDebug("m_camera", " finish mCaremaAutoFocus : " + success);
        } else
        {
        	ui.photoBusy = false;
        	AppUtils.getInstance().logDebug("m_camera", "mCaremaAutoFocus : camera is null ");
        }
    }

    private UI_Video ui;
}
