/*
 * Dialog button handler that dismisses the dialog and removes pending messages whose what is 0
 * from the home screen's handler.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

final class HomeConnectCancelListener implements DialogInterface.OnClickListener {
    final UI_Home home;

    HomeConnectCancelListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.home.handler.removeMessages(0);
    }
}
