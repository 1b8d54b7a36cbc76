/*
 * Toggles the capture screen's torch on each tap, and ignores taps while a capture is in progress.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;

/**
 * 切换闪光灯
 * 
 */
final class FlashToggleListener implements View.OnClickListener
{
    final UI_TakePhoto activity;

    FlashToggleListener(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        if (!activity.capturing)
        {
            // flashOn is flipped even when setFlashLight returns false.
            if(activity.flashOn)
            {
                activity.setFlashLight(false);
                activity.flashOn=false;
            }else{
                activity.setFlashLight(true);
                activity.flashOn=true;
            }
        }
    }
}
