/*
 * Main-thread handler for the log screen that dispatches on msg.arg1, not msg.what, to one of four
 * activity callbacks. It passes msg.arg2, and for two of the cases msg.obj, along. Any other arg1
 * value is silently dropped.
 */
package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

final class UserLogHandler extends Handler {
    final UI_User_Log activity;

    UserLogHandler(UI_User_Log activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 20:
                this.activity.showResult(msg.arg2);
                break;
            case 60:
                this.activity.updateGetCodeButton(msg.arg2, msg.obj);
                break;
            case 100:
                this.activity.handleSmsResponse(msg.arg2);
                break;
            case 101:
                // For arg1 101, the sender must put a String in obj; anything else throws
                // ClassCastException on this cast.
                this.activity.handleLoginResponse(msg.arg2, (String) msg.obj);
                break;
        }
    }
}
