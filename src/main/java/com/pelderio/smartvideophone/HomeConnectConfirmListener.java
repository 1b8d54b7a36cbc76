/*
 * Dialog confirm handler that dismisses the dialog and removes pending what-0 messages from the
 * home handler. It then starts a MessageQueryThread on a new thread and gives it that same handler
 * for replies.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

import com.pelderio.smartvideophone.network.MessageQueryThread;

final class HomeConnectConfirmListener implements DialogInterface.OnClickListener {
    final UI_Home home;

    HomeConnectConfirmListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.home.handler.removeMessages(0);
        String version = UI_Home.getVersionName(this.home.getApplicationContext());
        AppUtils.getInstance();
        // The request is a run of bracketed fields: two fixed values, the saved PHONE_NUM (empty
        // if never saved), deviceKey and the app's version name.
        String strReg = "[admin][123][" + AppUtils.getPrefString(this.home.getApplicationContext(), "PHONE_NUM", "") + "][" + this.home.deviceKey + "][" + version + "]";
        AppUtils.getInstance();
        // Both server addresses come from the REGIP/REGPORT and REG_LTIP/REG_LTPORT preferences,
        // falling back to AppUtils defaults when unset.
        String regServerIp = this.home.getPrefString("REGIP", AppUtils.getRegServerIp());
        AppUtils.getInstance();
        int regServerPort = this.home.getPrefInt("REGPORT", AppUtils.getRegServerPort());
        AppUtils.getInstance();
        String regLtServerIp = this.home.getPrefString("REG_LTIP", AppUtils.getRegLtServerIp());
        AppUtils.getInstance();
        new Thread(new MessageQueryThread(this.home.handler, regServerIp, regServerPort, regLtServerIp, this.home.getPrefInt("REG_LTPORT", AppUtils.getRegLtServerPort()), strReg)).start();
    }
}
