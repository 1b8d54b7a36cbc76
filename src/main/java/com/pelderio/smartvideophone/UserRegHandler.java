/*
 * Main-thread handler for the registration screen that switches on msg.arg1, not msg.what, and
 * calls one of four activity methods with msg.arg2 and, for two cases, msg.obj. Any other arg1
 * value is ignored.
 */
package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

final class UserRegHandler extends Handler {

    final UI_User_Reg activity;

    UserRegHandler(UI_User_Reg activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 20:
                this.activity.handleStep(msg.arg2);
                break;
            case 60:
                this.activity.updateCodeButton(msg.arg2, msg.obj);
                break;
            case 100:
                this.activity.handleSmsResult(msg.arg2);
                break;
            case 101:
                // For arg1 101, the sender must put a String in obj; anything else throws
                // ClassCastException here.
                this.activity.handleResponse(msg.arg2, (String) msg.obj);
                break;
        }
    }
}
