/*
 * Dialog confirm handler that dismisses the dialog, shows a toast and saves GPS_STATE=true in
 * preferences. The code here changes no system location settings.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

final class HomeGpsEnableListener implements DialogInterface.OnClickListener {
    final UI_Home home;

    HomeGpsEnableListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.home.showToast("GPS已开启");
        AppUtils.getInstance();
        AppUtils.setPrefBoolean(this.home, "GPS_STATE", true);
    }
}
