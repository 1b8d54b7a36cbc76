/*
 * Click handler that closes the HK_PushMessageComUI activity it was built with, whichever view was
 * clicked.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.view.View;

final class ComUiFinishListener implements android.view.View.OnClickListener
{
    final HK_PushMessageComUI ui;

    ComUiFinishListener(HK_PushMessageComUI ui)
    {
        this.ui = ui;
    }

    @Override
    public final void onClick(View view)
    {
        ui.finish();
    }
}
