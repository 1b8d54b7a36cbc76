/*
 * Serves UI_Photo's prebuilt ImageViews as pager pages. A view is added to the container when its
 * page is created and removed when the page is destroyed, and the view itself serves as the page
 * key. Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages, so
 * after a deletion the remaining photos shift into place.
 */
package com.pelderio.smartvideophone.photo;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 照片分页：每页一个 ImageView；列表为 null 时没有页
 */
final class PhotoPagerAdapter extends PagerAdapter
{
    final UI_Photo activity;
    private ArrayList views;

    PhotoPagerAdapter(UI_Photo activity, ArrayList views)
    {
        this.activity = activity;
        this.views = views;
    }

    @Override
    public final int getCount()
    {
        return views == null ? 0 : views.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        // Precondition: views is not null here, because getCount returns 0 for a null list and the
        // pager then asks for no page.
        View view = (View) views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    /**
     * 删除一页后所有页重建
     */
    @Override
    public final int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
}
