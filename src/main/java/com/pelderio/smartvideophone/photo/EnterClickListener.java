/*
 * Commits UI_Photo's edited copies into PhotoData by clearing each shared list and refilling it,
 * so the same list objects other screens hold see the change. It then closes the screen.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;

/**
 * 确定：把删除后的照片写回 PhotoData 并关闭
 */
final class EnterClickListener implements View.OnClickListener
{
    final UI_Photo activity;

    EnterClickListener(UI_Photo activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        PhotoData.bitmaps.clear();
        PhotoData.bitmaps.addAll(activity.bitmaps);
        PhotoData.paths.clear();
        PhotoData.paths.addAll(activity.paths);
        PhotoData.loadedCount = activity.loadedCount;
        activity.finish();
    }
}
