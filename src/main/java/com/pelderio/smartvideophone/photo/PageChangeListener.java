package com.pelderio.smartvideophone.photo;

import android.support.v4.view.bl;

/**
 * 记录当前显示的页
 */
final class PageChangeListener implements bl
{
    final UI_Photo activity;

    PageChangeListener(UI_Photo activity)
    {
        this.activity = activity;
    }

    @Override
    public final void a(int position)
    {
        activity.position = position;
    }

    @Override
    public final void a(int position, float offset)
    {
    }

    @Override
    public final void b(int state)
    {
    }
}
