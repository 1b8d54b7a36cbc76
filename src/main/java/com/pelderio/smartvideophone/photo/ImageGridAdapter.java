/*
 * Backs the picture-picking grid of UI_ImageGrid. Each cell is a recycled ImageView whose bitmap
 * BitmapCache loads and onImageLoaded applies. toggle adds or removes a path in selected, redraws
 * the grid and reports the new count to the AdapterCallback. Selection is kept by path, so a path
 * listed twice shows as selected in both cells.
 */
package com.pelderio.smartvideophone.photo;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片网格：每格一张缩略图，选中的格子加蓝框
 */
public final class ImageGridAdapter extends BaseAdapter implements LoadCallback
{
    final UI_ImageGrid activity;
    /**
     * Picture paths in grid order; every position indexes into this list.
     */
    private List images;
    /** 已选中的图片路径 */
    List selected = new ArrayList();
    private AdapterCallback callback;
    private BitmapCache cache = new BitmapCache();

    public ImageGridAdapter(UI_ImageGrid activity, List images)
    {
        this.activity = activity;
        this.images = images;
    }

    public final void setCallback(AdapterCallback callback)
    {
        this.callback = callback;
    }

    /**
     * 切换一格的选中状态
     */
    final void toggle(int position)
    {
        String path = (String) images.get(position);
        // Membership is by path: a second tap on the same picture removes it.
        if (selected.contains(path))
        {
            selected.remove(path);
        }
        else
        {
            selected.add(path);
        }
        notifyDataSetChanged();
        // The callback is optional; until setCallback is called, count changes go unreported.
        if (callback != null)
        {
            callback.onSelectionChanged(selected.size());
        }
    }

    @Override
    public final int getCount()
    {
        return images.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return images.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null)
        {
            imageView = new ImageView(activity);
            // Cells are a fixed 200 px tall and span the full column width.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 200));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(6, 6, 6, 6);
        }
        String path = (String) images.get(position);
        // The tag ties a recycled view to the path it now shows.
        imageView.setTag(path);
        // The opaque blue background shows through the 6 px padding as the selection frame; 0 is
        // transparent for unselected cells.
        imageView.setBackgroundColor(selected.contains(path) ? 0xFF1565C0 : 0);
        // May finish later, handing back this view and path together.
        cache.loadImage(imageView, path, this);
        return imageView;
    }

    @Override
    public final void onImageLoaded(ImageView imageView, Bitmap bitmap, String path)
    {
        // A result for a view since reused for another path is dropped by the tag check; a null
        // bitmap leaves the cell as it was.
        if (bitmap != null && path.equals(imageView.getTag()))
        {
            imageView.setImageBitmap(bitmap);
        }
    }
}
