/*
 * Clicking the attached view asks the video screen to show its exit dialog, and does nothing more.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class HomeButtonListener implements View.OnClickListener
{
    HomeButtonListener(UI_Video ui)
    {
    	this.ui = ui;
    }
    public final void onClick(View view)
    {
    	this.ui.showExitDialog();
    }
    private UI_Video ui;
}
