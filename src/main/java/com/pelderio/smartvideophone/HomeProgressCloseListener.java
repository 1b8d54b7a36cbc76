/*
 * Dialog button handler that dismisses UI_Home's progress dialog and clears the reference, if one
 * exists. Unlike HomeCancelDispatchListener, it leaves the CaseNumThread.running flag untouched.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

final class HomeProgressCloseListener implements DialogInterface.OnClickListener {
    final UI_Home home;

    HomeProgressCloseListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.home.progressDialog != null) {
            this.home.progressDialog.dismiss();
            UI_Home.clearProgressDialog(this.home);
        }
    }
}
