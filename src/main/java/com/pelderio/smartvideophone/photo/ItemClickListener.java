/*
 * Passes the tapped position to the adapter's toggle, which flips that picture's selection and
 * updates the count.
 */
package com.pelderio.smartvideophone.photo;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点击图片：选中或取消选中
 */
final class ItemClickListener implements AdapterView.OnItemClickListener
{
    final UI_ImageGrid activity;

    ItemClickListener(UI_ImageGrid activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        activity.adapter.toggle(position);
    }
}
