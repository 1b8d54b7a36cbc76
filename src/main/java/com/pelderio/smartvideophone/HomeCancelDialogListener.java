package com.pelderio.smartvideophone;

import android.content.DialogInterface;

final class HomeCancelDialogListener implements DialogInterface.OnClickListener {
    final UI_Home home;

    HomeCancelDialogListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.home.handler.removeMessages(0);
    }
}
