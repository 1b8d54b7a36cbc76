/*
 * Backs a full-screen photo gallery from a list of file paths. For each existing file, getView
 * decodes the image at full size and wraps it in a ZoomImageView that fills its parent. It passes
 * the bitmap's size and the view size given to the constructor so the image can be fitted and
 * zoomed. A missing file, a null decode or an OutOfMemoryError yields an empty ImageView and an
 * error toast. getItem, getItemId and getView all store the position they receive, and getPosition
 * returns the last one.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PhotoGalleryAdapter extends BaseAdapter {

    private Context context;
    private int viewHeight;
    private int viewWidth;
    private List paths;
    private int position = 0;
    
    public PhotoGalleryAdapter(Context context, List data, int width, int height) {
        this.paths = new ArrayList();
        this.position = 0;

        this.context = context;
        this.paths = data;
        this.viewHeight = height;
        this.viewWidth = width;
    }

    /**
     * Returns the last position passed to any of the three methods. Since getView runs for every
     * item the gallery lays out, this is not necessarily the item on screen.
     */
    public final int getPosition() {
        return this.position;
    }

    public final int getCount() {
        return paths.size();
    }

    public final Object getItem(int position) {
        this.position = position;
        return Integer.valueOf(position);
    }

    public final long getItemId(int position) {
        this.position = position;
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        this.position = position;
        File f = new File(((String) paths.get(position)));

        if (f.exists()) {
            // No sample size is set, so each photo is decoded at full resolution.
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap photoBitmap = null;
            try {
                photoBitmap = BitmapFactory.decodeFile(((String) paths.get(position)), opts);
            } catch (OutOfMemoryError e) {
                if (photoBitmap == null) {
                    ImageView imageView = new ImageView(context);
                    Toast.makeText(context, "图片加载异常", Toast.LENGTH_SHORT).show();
                    return imageView;
                }
            }

            if (photoBitmap != null) {
                // The bitmap's own width and height are passed so ZoomImageView can work out its
                // fit scale in setImageBitmap before layout.
                ZoomImageView zoomImageView = new ZoomImageView(context, photoBitmap.getWidth(), photoBitmap.getHeight(), viewWidth, viewHeight);
                zoomImageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // FIT_CENTER is the starting scale type; the pinch and double-tap listeners switch
                // the view to MATRIX before they zoom.
                zoomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                zoomImageView.setImageBitmap(photoBitmap);
                return zoomImageView;
            } else {
                ImageView imageView = new ImageView(context);
                Toast.makeText(context, "图片加载异常", Toast.LENGTH_SHORT).show();
                return imageView;
            }
        } else {
            ImageView imageView = new ImageView(context);
            Toast.makeText(context, "图片加载异常", Toast.LENGTH_SHORT).show();
            return imageView;
        }
    }
}
