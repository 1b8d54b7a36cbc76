/*
 * Get-code click handler. It reads the phone field and rejects anything not exactly 11 characters
 * with a toast. It then saves the number as PHONE_NUM and starts a ServerConnectThread with the
 * registration request, using the home handler for replies.
 */
package com.pelderio.smartvideophone;

import android.view.View;

import com.pelderio.smartvideophone.network.ServerConnectThread;

final class HomeGetCodeListener implements View.OnClickListener {
    final UI_Home home;

    HomeGetCodeListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        this.home.phoneNum = this.home.phoneNumEdit.getText().toString();
        // Only the length is checked, so any 11 characters pass.
        if (this.home.phoneNum.length() != 11) {
            this.home.showToast("手机号不合标准！");
            return;
        }
        // smsRequesting blocks repeated taps. It is set to true here and nothing in this class
        // clears it, so later taps return early until other code resets it.
        if (this.home.smsRequesting) {
            return;
        }
        this.home.smsRequesting = true;
        AppUtils.getInstance();
        AppUtils.setPrefString(this.home.getApplicationContext(), "PHONE_NUM", this.home.phoneNum);
        String version = UI_Home.getVersionName(this.home.getApplicationContext());
        // Same bracketed format as the other registration queries, but it uses the number just
        // typed rather than the saved one.
        String strReg = "[admin][123][" + this.home.phoneNum + "][" + this.home.deviceKey + "][" + version + "]";
        AppUtils.getInstance();
        // Server address and port come from preferences, with AppUtils defaults when unset.
        String regServerIp = this.home.getPrefString("REGIP", AppUtils.getRegServerIp());
        AppUtils.getInstance();
        int regServerPort = this.home.getPrefInt("REGPORT", AppUtils.getRegServerPort());
        AppUtils.getInstance();
        String regLtServerIp = this.home.getPrefString("REG_LTIP", AppUtils.getRegLtServerIp());
        AppUtils.getInstance();
        new Thread(new ServerConnectThread(this.home.handler, regServerIp, regServerPort, regLtServerIp, this.home.getPrefInt("REG_LTPORT", AppUtils.getRegLtServerPort()), strReg)).start();
    }
}
