/*
 * Adds the capture screen's output path to the shared PhotoData.paths list and closes that screen
 * when tapped.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;

/**
 * 确认
 * 
 */
final class ConfirmPhotoListener implements View.OnClickListener
{
    final UI_TakePhoto activity;

    ConfirmPhotoListener(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        PhotoData.paths.add(activity.outputPath);
        activity.finish();        
    }
}
