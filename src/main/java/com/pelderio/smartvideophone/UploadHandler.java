package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

/**
 * Routes background results to the upload screen: arg1 picks the kind and arg2 carries the value.
 */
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
        int k = message.arg1;
        int i = message.arg2;
        switch (k)
        {
        case 101:
            // For 101, obj must be a String or null.
            uploadActivity.onResult(i, (String) message.obj);
            break;
        case 125:
            uploadActivity.onStatus(i);
            break;
        default:
            break;
        }
    }

    final UI_Bill_Upload uploadActivity;
}
