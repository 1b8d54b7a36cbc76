package com.pelderio.smartvideophone;

import android.content.DialogInterface;

import com.pelderio.smartvideophone.network.MessageQueryThread;

final class HomeRegisterDialogListener implements DialogInterface.OnClickListener {
    final UI_Home home;

    HomeRegisterDialogListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.home.handler.removeMessages(0);
        String version = UI_Home.getVersionName(this.home.getApplicationContext());
        AppUtils.getInstance();
        String strReg = "[admin][123][" + AppUtils.getPrefString(this.home.getApplicationContext(), "PHONE_NUM", "") + "][" + this.home.deviceKey + "][" + version + "]";
        UI_Home uI_Home = this.home;
        AppUtils.getInstance();
        String rServerIp = uI_Home.getPrefString("REGIP", AppUtils.getServerIpB());
        uI_Home = this.home;
        AppUtils.getInstance();
        int rServerPort = uI_Home.getPrefInt("REGPORT", AppUtils.getServerPortB());
        uI_Home = this.home;
        AppUtils.getInstance();
        String lServerIp = uI_Home.getPrefString("REG_LTIP", AppUtils.getServerIpC());
        uI_Home = this.home;
        AppUtils.getInstance();
        new Thread(new MessageQueryThread(this.home.handler, rServerIp, rServerPort, lServerIp, uI_Home.getPrefInt("REG_LTPORT", AppUtils.getServerPortC()), strReg)).start();
    }
}
