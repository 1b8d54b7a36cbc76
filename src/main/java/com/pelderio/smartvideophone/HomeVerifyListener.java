/*
 * Verify click handler. It reads the code field and requires it to be non-blank, then re-reads the
 * phone number and requires exactly 11 characters. It then starts a MessageRequestThread whose
 * request appends the phone number and code to the usual bracketed fields.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.pelderio.smartvideophone.network.MessageRequestThread;

final class HomeVerifyListener implements View.OnClickListener {
    final UI_Home home;

    HomeVerifyListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        String version;
        this.home.regNum = this.home.regNumEdit.getText().toString();
        // trim makes whitespace-only input count as empty.
        if (this.home.regNum.trim().equals("")) {
            this.home.showToast("请填写验证码");
            return;
        }
        Intent intent;
        // Only in a debuggable build, the exact code Test stores str_shebei=test and opens
        // UI_Video directly, skipping the phone check and the server request.
        if (this.home.regNum.equals("Test") && (this.home.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            this.home.putPrefString("str_shebei", "test");
            intent = new Intent();
            intent.setClass(this.home, UI_Video.class);
            this.home.startActivity(intent);
            return;
        }
        // The phone number is read again here rather than reused, so edits made after a get-code
        // request take effect.
        this.home.phoneNum = this.home.phoneNumEdit.getText().toString();
        if (this.home.phoneNum.length() != 11) {
            this.home.showToast("手机号不合标准！");
            return;
        }
        version = UI_Home.getVersionName(this.home.getApplicationContext());
        // Example layout: [admin][123][phone][deviceKey][version][phone][code], with the phone
        // number appearing twice.
        String strReg = "[admin][123][" + this.home.phoneNum + "][" + this.home.deviceKey + "][" + version + "][" + this.home.phoneNum + "][" + this.home.regNum + "]";
        AppUtils.getInstance();
        String regServerIp = this.home.getPrefString("REGIP", AppUtils.getRegServerIp());
        AppUtils.getInstance();
        int regServerPort = this.home.getPrefInt("REGPORT", AppUtils.getRegServerPort());
        AppUtils.getInstance();
        String regLtServerIp = this.home.getPrefString("REG_LTIP", AppUtils.getRegLtServerIp());
        AppUtils.getInstance();
        new Thread(new MessageRequestThread(this.home.handler, regServerIp, regServerPort, regLtServerIp, this.home.getPrefInt("REG_LTPORT", AppUtils.getRegLtServerPort()), strReg)).start();
    }
}
