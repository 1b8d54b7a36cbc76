/*
 * Removes the current page from UI_Photo's three parallel lists at the same index, decrements
 * loadedCount, then refreshes the pager. A null list or a position past the end does nothing.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;

/**
 * 删除当前页的照片（只改本界面的副本，确定后才写回 PhotoData）
 */
final class DeleteClickListener implements View.OnClickListener
{
    final UI_Photo activity;

    DeleteClickListener(UI_Photo activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        int pos = activity.position;
        if (activity.imageViews == null || pos >= activity.imageViews.size())
        {
            return;
        }
        activity.imageViews.remove(pos);
        activity.bitmaps.remove(pos);
        activity.paths.remove(pos);
        activity.loadedCount--;
        activity.pagerAdapter.notifyDataSetChanged();
    }
}
