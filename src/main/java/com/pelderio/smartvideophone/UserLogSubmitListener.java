/*
 * Click handler for the log screen's submit button that checks the phone field and saves it to
 * prefs as PHONE_NUM. It then starts a ServerConnectThread with a bracket-delimited string of
 * phone, device id and app version, and the result returns through the activity's handler. The
 * activity's sending flag keeps a second request from starting while it is true.
 */
package com.pelderio.smartvideophone;

import android.view.View;

import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.ServerConnectThread;

// 提交基本信息处理
final class UserLogSubmitListener implements View.OnClickListener {
    final UI_User_Log activity;

    UserLogSubmitListener(UI_User_Log activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String mRegNum = this.activity.regNumEdit.getText().toString();
        // A code field of exactly "T" opens the config screen instead of sending. The input itself
        // is neither trimmed nor case-folded, so " T" or "t" does not match.
        if ("T".trim().equals(mRegNum)) {
            this.activity.openConfig();
        } else {
            this.activity.phoneNum = this.activity.phoneNumEdit.getText().toString();
            if (this.activity.phoneNum.length() != 11) {
                this.activity.showToast("手机号不合标准！");
            } else if (!this.activity.sending) {
                this.activity.sending = true;
                DeviceUtils.getInstance();
                String mDeviceId = DeviceUtils.getDeviceId(this.activity.getApplicationContext());
                DeviceUtils.getInstance();
                String mAppVersion = DeviceUtils.getAppVersion(this.activity.getApplicationContext());
                AppUtils.getInstance();
                // The phone is stored before the request starts, so it is kept even if the request
                // later fails.
                AppUtils.setPrefString(this.activity.getApplicationContext(), "PHONE_NUM", this.activity.phoneNum);
                String authStr = "[admin][123][" + this.activity.phoneNum
                    + "][" + mDeviceId + "][" + mAppVersion + "]";
                AppUtils.getInstance();
                // Server addresses and ports come from prefs when set, and otherwise from the
                // AppUtils defaults.
                String regServerIp = this.activity.getPrefString("REGIP", AppUtils.getRegServerIp());
                AppUtils.getInstance();
                int regServerPort = this.activity.getPrefInt("REGPORT", AppUtils.getRegServerPort());
                AppUtils.getInstance();
                String regLtServerIp = this.activity.getPrefString("REG_LTIP", AppUtils.getRegLtServerIp());
                AppUtils.getInstance();
                int regLtServerPort = this.activity.getPrefInt("REG_LTPORT", AppUtils.getRegLtServerPort());
                new Thread(
                    new ServerConnectThread(this.activity.handler, regServerIp, regServerPort, regLtServerIp,
                    regLtServerPort, authStr)).start();
            }
        }
    }
}
