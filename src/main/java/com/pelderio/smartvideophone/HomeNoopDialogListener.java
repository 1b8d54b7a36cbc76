/*
 * Dialog button handler with an empty body; attaching it adds no action of its own.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

final class HomeNoopDialogListener implements DialogInterface.OnClickListener {
    final UI_Home home;

    HomeNoopDialogListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
