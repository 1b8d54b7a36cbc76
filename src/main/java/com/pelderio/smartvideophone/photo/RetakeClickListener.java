/*
 * Retake handler: blanks photoView, restarts the static camera's preview and marks it previewing
 * when a camera exists, and clears capturing even when there is none. It resets the same state as
 * PhotoTakenCallback's failure path.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;

/**
 * 重拍：清掉拍到的照片，重新预览
 */
final class RetakeClickListener implements View.OnClickListener
{
    final UI_TakePhoto activity;

    RetakeClickListener(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.photoView.setImageBitmap(null);
        if (UI_TakePhoto.camera != null)
        {
            UI_TakePhoto.camera.startPreview();
            activity.previewing = true;
        }
        activity.capturing = false;
    }
}
