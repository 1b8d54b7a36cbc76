/*
 * Dialog button handler whose only action is to dismiss the dialog it is attached to.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

final class HomeDismissListener implements DialogInterface.OnClickListener {
    final UI_Home home;

    HomeDismissListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
