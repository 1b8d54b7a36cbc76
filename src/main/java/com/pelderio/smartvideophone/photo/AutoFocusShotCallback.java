/*
 * Completes the focus-then-shoot path started by CaptureClickListener. When focusing reports back
 * and the camera is still open, a pending shot is taken with the activity's photoTakenCallback,
 * whether or not focus succeeded. If the camera has been released, capturing is cleared so the
 * button works again.
 */
package com.pelderio.smartvideophone.photo;

import android.hardware.Camera;

import com.pelderio.smartvideophone.AppUtils;

/**
 * 对焦回调：拍照键按下后对焦完成即拍照；摄像头已释放则放开拍照标识
 */
final class AutoFocusShotCallback implements Camera.AutoFocusCallback
{
    final UI_TakePhoto activity;

    AutoFocusShotCallback(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera)
    {
        AppUtils.getInstance().logDebug("m_camera", "onAutoFocus : " + success);
        if (UI_TakePhoto.camera != null)
        {
            // Cleared first so one focus result takes only one picture.
            if (activity.shotPending)
            {
                activity.shotPending = false;
                UI_TakePhoto.camera.takePicture(null, null, activity.photoTakenCallback);
            }
        }
        else
        {
            activity.capturing = false;
        }
    }
}
