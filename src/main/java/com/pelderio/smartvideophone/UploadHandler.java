/*
 * Handler that routes messages to UI_Bill_Upload by arg1. For 101 it passes arg2 and the string in
 * obj to onResult, and for 125 it passes arg2 to onStatus. Any other code is ignored.
 */
package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

public final class UploadHandler
    extends Handler
{

    public UploadHandler(UI_Bill_Upload activity)
    {
        super();
        uploadActivity = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        int kind = message.arg1;
        int value = message.arg2;
        switch (kind)
        {
        case 101:
            // obj must be a String or null, or the cast throws.
            uploadActivity.onResult(value, (String) message.obj);
            break;
        case 125:
            uploadActivity.onStatus(value);
            break;
        default:
            break;
        }
    }

    final UI_Bill_Upload uploadActivity;
}
