/*
 * Receives a loaded bitmap together with the view and path it was requested for.
 */
package com.pelderio.smartvideophone.photo;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片载入完成回调
 */
public interface LoadCallback
{
    void onImageLoaded(ImageView imageView, Bitmap bitmap, String path);
}
