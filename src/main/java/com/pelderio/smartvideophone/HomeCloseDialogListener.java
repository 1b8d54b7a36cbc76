/*
 * Closes the home screen's registration dialog if it is open. It then clears UI_Home's regDialog
 * reference, so later null checks see no dialog.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class HomeCloseDialogListener implements View.OnClickListener {
    final UI_Home home;

    HomeCloseDialogListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        if (this.home.regDialog != null) {
            this.home.regDialog.dismiss();
            UI_Home.clearRegDialog(this.home);
        }
    }
}
