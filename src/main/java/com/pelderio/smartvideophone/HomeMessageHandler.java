/*
 * Routes messages to the UI_Home activity on this handler's thread. It reads the message code from
 * arg1 and passes arg2 and obj along as data. Most codes map to one UI_Home method. Code 22
 * instead closes any alert dialog and starts a fresh MessageQueryThread. Code 221 asks for GPS
 * confirmation, and codes not listed are ignored.
 */
package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophone.network.MessageQueryThread;

final class HomeMessageHandler extends Handler {
    final UI_Home home;

    HomeMessageHandler(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void handleMessage(Message msg) {
        // msg.what is never read, so senders must put the code in arg1.
        int arg = msg.arg1;
        int arg2 = msg.arg2;
        Object obj = msg.obj;
        switch (arg) {
            case 15:
                // For codes 15, 101, 102, 200 and 220, obj must be a String or null; any other
                // type throws ClassCastException at the cast.
                this.home.handleUpdateStatus(arg2, (String) obj);
                break;
            case 20:
                this.home.handleVerifyResult(arg2);
                break;
            case 21:
                this.home.handleNetworkStatus(arg2);
                break;
            case 22:
                String rPhone;
                String strReg;
                // Any open alert dialog is dismissed and its field cleared before the new query
                // starts.
                if (this.home.alertDialog != null) {
                    this.home.alertDialog.dismiss();
                    UI_Home.clearAlertDialog(this.home);
                }
                String version = UI_Home.getVersionName(this.home.getApplicationContext());
                AppUtils.getInstance();
                // Uses the saved PHONE_NUM (empty if none), with the same request format and
                // server preferences as HomeConnectConfirmListener.
                rPhone = AppUtils.getPrefString(this.home.getApplicationContext(), "PHONE_NUM", "");
                strReg = "[admin][123][" + rPhone + "][" + this.home.deviceKey + "][" + version + "]";
                AppUtils.getInstance();
                String regServerIp = this.home.getPrefString("REGIP", AppUtils.getRegServerIp());
                AppUtils.getInstance();
                int regServerPort = this.home.getPrefInt("REGPORT", AppUtils.getRegServerPort());
                AppUtils.getInstance();
                String regLtServerIp = this.home.getPrefString("REG_LTIP", AppUtils.getRegLtServerIp());
                AppUtils.getInstance();
                // Replies go to home.handler, the UI_Home field, which this handler does not set
                // itself.
                new Thread(new MessageQueryThread(this.home.handler, regServerIp, regServerPort, regLtServerIp, this.home.getPrefInt("REG_LTPORT", AppUtils.getRegLtServerPort()), strReg)).start();
                break;
            case 60:
                // obj is passed on uncast, so code 60 may carry any type.
                this.home.updateGetCodeButton(arg2, obj);
                break;
            case 100:
                this.home.handleRegResult(arg2);
                break;
            case 101:
                this.home.handleLoginStatus(arg2, (String) obj);
                break;
            case 102:
                this.home.handleDialingResult(arg2, (String) obj);
                break;
            case 200:
                this.home.handleServerResponse(arg2, (String) obj);
                break;
            case 220:
                this.home.handleCaseStatus(arg2, (String) obj);
                break;
            case 221:
                this.home.confirmGpsPermission("提示", "使用本软件需要开启GPS，是否同意");
                break;
            default:
                break;
        }
    }
}
