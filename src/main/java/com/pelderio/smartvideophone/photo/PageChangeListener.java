/*
 * Keeps UI_Photo.position equal to the page last selected, which DeleteClickListener uses as the
 * index to remove; scroll events are ignored.
 */
package com.pelderio.smartvideophone.photo;

import android.support.v4.view.ViewPager;

/**
 * 记录当前显示的页
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener
{
    final UI_Photo activity;

    PageChangeListener(UI_Photo activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position)
    {
        activity.position = position;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }
}
