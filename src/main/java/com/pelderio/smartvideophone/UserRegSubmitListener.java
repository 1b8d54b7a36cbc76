/*
 * Click handler for the registration screen's submit button that validates the user id, car or
 * frame number, and phone fields. It then saves the phone as PHONE_NUM and starts a
 * ServerConnectThread with the phone, device id and app version. The result returns through the
 * activity's handler. The activity's requesting flag stops a second tap from starting another
 * request.
 */
package com.pelderio.smartvideophone;

import android.view.View;

import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.ServerConnectThread;

// 提交绑定信息处理
final class UserRegSubmitListener implements View.OnClickListener {
    final UI_User_Reg activity;

    UserRegSubmitListener(UI_User_Reg activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String userId = this.activity.userIdEdit.getText().toString();
        String carNum = this.activity.carNumEdit.getText().toString();
        String frameNum = this.activity.frameNumEdit.getText().toString();
        // The check is exact, so a user id made only of spaces is not empty and passes.
        if (userId.equals("")) {
            this.activity.showToast("用户名不能为空");
        } else if (carNum.equals("") && frameNum.equals("")) {
            this.activity.showToast("车牌号或车架号至少要填写一个");
        } else {
            this.activity.phoneNumber = this.activity.phoneEdit.getText().toString();
            // The phone is checked last, so a blank user id is reported first even when the phone
            // is also wrong. Only the length is tested, so any 11 characters pass.
            if (this.activity.phoneNumber.length() != 11) {
                this.activity.showToast("手机号不合标准！");
            } else if (!this.activity.requesting) {
                // Set before the thread starts and never cleared by this listener, so further taps
                // do nothing while it stays true.
                this.activity.requesting = true;
                DeviceUtils.getInstance();
                String mDeviceId = DeviceUtils.getDeviceId(this.activity.getApplicationContext());
                DeviceUtils.getInstance();
                String mAppVersion = DeviceUtils.getAppVersion(this.activity.getApplicationContext());
                AppUtils.getInstance();
                AppUtils.setPrefString(this.activity.getApplicationContext(), "PHONE_NUM", this.activity.phoneNumber);
                // The user id, car number and frame number are validated above but not included in
                // this string.
                String authStr = "[admin][123][" + this.activity.phoneNumber + "][" + mDeviceId + "][" + mAppVersion + "]";
                AppUtils.getInstance();
                // Server addresses and ports come from prefs when set, and otherwise from the
                // AppUtils defaults.
                String regServerIp = this.activity.getStringPref("REGIP", AppUtils.getRegServerIp());
                AppUtils.getInstance();
                int regServerPort = this.activity.getIntPref("REGPORT", AppUtils.getRegServerPort());
                AppUtils.getInstance();
                String regLtServerIp = this.activity.getStringPref("REG_LTIP", AppUtils.getRegLtServerIp());
                AppUtils.getInstance();
                int regLtServerPort = this.activity.getIntPref("REG_LTPORT", AppUtils.getRegLtServerPort());
                new Thread(new ServerConnectThread(this.activity.handler, regServerIp, regServerPort, regLtServerIp, regLtServerPort, authStr)).start();
            }
        }
    }
}
