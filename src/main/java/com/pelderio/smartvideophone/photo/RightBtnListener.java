/*
 * Confirm handler for UI_ImageGrid: appends the adapter's selected paths to the static
 * PhotoData.paths without clearing what was there, then finishes the activity.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;

/**
 * 确认：选中的图片加入待上传列表后关闭
 */
final class RightBtnListener implements View.OnClickListener
{
    final UI_ImageGrid activity;

    RightBtnListener(UI_ImageGrid activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        PhotoData.paths.addAll(activity.adapter.selected);
        activity.finish();
    }
}
