/*
 * Negative answer of the camera screen's exit prompt: it only dismisses the dialog, leaving
 * UI_TakePhoto and its captured file untouched.
 */
package com.pelderio.smartvideophone.photo;

import android.content.DialogInterface;

/**
 * 退出询问：取消，留在拍照界面
 */
final class CancelExitListener implements DialogInterface.OnClickListener
{
    final UI_TakePhoto activity;

    CancelExitListener(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
