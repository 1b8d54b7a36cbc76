/*
 * Click handler that finishes the HK_PushMessageDetailsUI activity it holds, so any view it is set
 * on closes that screen.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.view.View;

final class DetailsFinishListener implements android.view.View.OnClickListener
{
    final HK_PushMessageDetailsUI ui;

    DetailsFinishListener(HK_PushMessageDetailsUI ui)
    {
        this.ui = ui;
    }

    @Override
    public final void onClick(View view)
    {
        ui.finish();
    }
}
