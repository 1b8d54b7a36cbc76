/*
 * Routes messages posted to this handler into the bill list. Only arg1 code 20 is acted on: arg2
 * and the obj, cast to String, are passed to handleStatus. Any other code is ignored.
 */
package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

final class BillListHandler extends Handler {

    final UI_Bill_List billList;

    BillListHandler(UI_Bill_List billList) {
        this.billList = billList;
    }

    public final void handleMessage(Message message) {
        int code = message.arg1;
        switch (code) {
            case 20:
                billList.handleStatus(message.arg2, (String) message.obj);
                break;
        }
    }
}
