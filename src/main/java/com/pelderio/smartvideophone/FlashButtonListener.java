package com.pelderio.smartvideophone;

import android.view.View;

/**
 * Toggles the flash, ignored while a photo is in progress.
 */
final class FlashButtonListener implements View.OnClickListener
{

	FlashButtonListener(UI_Video ui)
    {
    	this.ui = ui;
    }
	
	public final void onClick(View view)
    {
        if(!ui.photoBusy)
            if(ui.flashOn)
            {
                ui.setFlashMode(false);
                // The flag is updated after setFlashMode, so the state and the hardware change
                // together.
                ui.flashOn = false;
            } else
            {
                ui.setFlashMode(true);
                ui.flashOn = true;
            }
    }
	
	private UI_Video ui;
}
