/*
 * Click handler for the log screen's login button that validates the code and phone fields. It
 * then starts a MessageRequestThread that sends a bracket-delimited request to the registration
 * servers, and the result comes back through the activity's handler. It writes regNum and phoneNum
 * into the activity before using them, so those fields hold the last attempted values. In a
 * debuggable build, the code "Test" instead stores a test device pref and opens the video screen
 * with no network call.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.MessageRequestThread;

final class UserLogLoginListener implements View.OnClickListener {

    final UI_User_Log activity;

    UserLogLoginListener(UI_User_Log activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.regNum = this.activity.regNumEdit.getText().toString();
        // Only empty or whitespace-only input counts as missing. The untrimmed text is what gets
        // stored and sent, so " 1234 " goes out with its spaces.
        if (this.activity.regNum.trim().equals("")) {
            this.activity.showToast("请填写验证码");
        } else if (this.activity.regNum.equals("Test") && (this.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            this.activity.savePref("str_shebei", "test");
            Intent mIntent = new Intent();
            // 打开视频界面
            mIntent.setClass(this.activity, UI_Video.class);
            this.activity.startActivity(mIntent);
        } else {
            this.activity.phoneNum = this.activity.phoneNumEdit.getText().toString();
            // Only the length is checked, so any 11 characters pass, while "1380000000" (10
            // digits) is rejected.
            if (this.activity.phoneNum.length() != 11) {
                this.activity.showToast("手机号不合标准！");
            } else {
                // 提交注册信息
                DeviceUtils.getInstance();
                String mDeviceId = DeviceUtils.getDeviceId(this.activity.getApplicationContext());
                DeviceUtils.getInstance();
                String mAppVersion = DeviceUtils.getAppVersion(this.activity.getApplicationContext());
                // The request carries the phone number twice, along with the device id, the app
                // version and the entered code, each wrapped in square brackets.
                String authStr = "[admin][123][" + this.activity.phoneNum
                    + "][" + mDeviceId + "][" + mAppVersion + "][" + this.activity.phoneNum + "][" + this.activity.regNum + "]";
                AppUtils.getInstance();
                // Each server address and port comes from prefs when one is set, and falls back to
                // the AppUtils default otherwise.
                String regServerIp = this.activity.getPrefString("REGIP", AppUtils.getRegServerIp());
                AppUtils.getInstance();
                int regServerPort = this.activity.getPrefInt("REGPORT", AppUtils.getRegServerPort());
                AppUtils.getInstance();
                String regLtServerIp = this.activity.getPrefString("REG_LTIP", AppUtils.getRegLtServerIp());
                AppUtils.getInstance();
                int regLtServerPort = this.activity.getPrefInt("REG_LTPORT", AppUtils.getRegLtServerPort());
                // The request runs on a new thread and this method returns at once. Nothing here
                // stops a second tap from starting another request.
                new Thread(new MessageRequestThread(this.activity.handler, regServerIp, regServerPort, regLtServerIp, regLtServerPort, authStr)).start();
            }
        }
    }
}
