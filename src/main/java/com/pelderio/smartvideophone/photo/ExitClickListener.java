/*
 * Closes UI_Photo without touching PhotoData, so deletions made on its copies are dropped.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;

/**
 * 返回：放弃删除，直接关闭
 */
final class ExitClickListener implements View.OnClickListener
{
    final UI_Photo activity;

    ExitClickListener(UI_Photo activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
