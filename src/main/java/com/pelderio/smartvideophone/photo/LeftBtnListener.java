/*
 * Finishes UI_ImageGrid and drops the current selection; nothing is added to the photo list.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;

/**
 * 返回：不选图片，直接关闭
 */
final class LeftBtnListener implements View.OnClickListener
{
    final UI_ImageGrid activity;

    LeftBtnListener(UI_ImageGrid activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
