/*
 * Dialog button handler that dismisses the home screen's progress dialog, if one is shown, and
 * clears UI_Home's reference to it. It then sets the shared CaseNumThread.running flag to false.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

import com.pelderio.smartvideophone.network.CaseNumThread;

final class HomeCancelDispatchListener implements DialogInterface.OnClickListener {
    final UI_Home home;

    HomeCancelDispatchListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.home.progressDialog != null) {
            this.home.progressDialog.dismiss();
            UI_Home.clearProgressDialog(this.home);
        }
        // This runs even when no dialog exists, so the flag is cleared on every click.
        CaseNumThread.running = false;
    }
}
