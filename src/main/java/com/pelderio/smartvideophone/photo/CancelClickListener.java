/*
 * Calls UI_TakePhoto.deleteOutput first and only then finish, so the deletion runs while the
 * activity is still live.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;

/**
 * 取消：照片不加入列表，删除已拍的照片文件后关闭
 */
final class CancelClickListener implements View.OnClickListener
{
    final UI_TakePhoto activity;

    CancelClickListener(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.deleteOutput();
        activity.finish();
    }
}
