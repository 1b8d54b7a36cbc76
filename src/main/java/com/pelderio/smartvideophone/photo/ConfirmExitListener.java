/*
 * Positive answer of the exit prompt: it dismisses the dialog, deletes the captured file through
 * deleteOutput, then finishes UI_TakePhoto.
 */
package com.pelderio.smartvideophone.photo;

import android.content.DialogInterface;

/**
 * 退出询问：确定退出，删除已拍的照片文件
 */
final class ConfirmExitListener implements DialogInterface.OnClickListener
{
    final UI_TakePhoto activity;

    ConfirmExitListener(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.deleteOutput();
        activity.finish();
    }
}
