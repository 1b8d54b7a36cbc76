/*
 * Starts at most one capture per press: the capturing flag blocks further presses until it is
 * cleared, and with no camera open nothing happens. In auto or macro focus mode it cancels any
 * running focus, marks shotPending and waits for AutoFocusShotCallback. In every other mode it
 * shoots at once.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;

/**
 * 拍照键：自动对焦模式下先对焦再拍，否则直接拍
 */
final class CaptureClickListener implements View.OnClickListener
{
    final UI_TakePhoto activity;

    CaptureClickListener(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        if (activity.capturing || UI_TakePhoto.camera == null)
        {
            return;
        }
        activity.capturing = true;
        String focusMode = UI_TakePhoto.camera.getParameters().getFocusMode();
        if ("auto".equals(focusMode) || "macro".equals(focusMode))
        {
            UI_TakePhoto.camera.cancelAutoFocus();
            activity.shotPending = true;
            UI_TakePhoto.camera.autoFocus(activity.autoFocusShotCallback);
        }
        else
        {
            UI_TakePhoto.camera.takePicture(null, null, activity.photoTakenCallback);
        }
    }
}
