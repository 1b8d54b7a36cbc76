/*
 * Backs a gallery of thumbnails built from a list of file paths. For each existing file, getView
 * shows a fixed video placeholder when the path ends in .h264. Otherwise it decodes the image at
 * reduced size into a 160 by 160 item drawn over the themed background. A missing file, a null
 * decode or an OutOfMemoryError during decoding gives an empty ImageView with that background plus
 * an error toast. The position last passed to getItem, getItemId or getView is kept in a field.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.content.res.TypedArray;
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

public final class ImagePathAdapter extends BaseAdapter {
    int backgroundResId;

    private Context context;
    private int itemHeight;
    private int itemWidth;
    private List paths;
    private int position;

    public ImagePathAdapter(Context context, List data, int width, int height) {
        this.paths = new ArrayList();
        this.position = 0;

        this.context = context;
        this.paths = data;
        this.itemWidth = height;
        this.itemHeight = width;

        // Reads the first attribute of StyleAttrs.secondaryStyleAttrs from the context's theme,
        // with 0 as the result when it is not set.
        TypedArray array = context.obtainStyledAttributes(StyleAttrs.secondaryStyleAttrs);
        this.backgroundResId = array.getResourceId(0, 0);
        // The TypedArray is recycled once the id is read so the framework can reuse it.
        array.recycle();
    }

    public final int getCount() {
        return paths.size();
    }

    public final Object getItem(int position) {
        // getItem and getItemId also record position, so the field holds whichever position was
        // asked for last.
        this.position = position;
        return Integer.valueOf(position);
    }

    public final long getItemId(int position) {
        this.position = position;
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        this.position = position;
        // The cast requires every entry in paths to be a String file path.
        File f = new File((String) this.paths.get(position));

        if (f.exists()) {
            // video file: show a placeholder image
            if (((String) this.paths.get(position)).endsWith(".h264")) {
                ImageView imageView = new ImageView(this.context);

                // Items are laid out at 160 by 160 pixels.
                imageView.setLayoutParams(new Gallery.LayoutParams(160, 160));
                imageView.setImageResource(R.drawable.image_video);

                return imageView;
            }

            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // inSampleSize 10 asks for one pixel in ten along each side. The decoder rounds the
            // factor down to a power of two, so a 4000x3000 photo decodes to 500x375.
            opts.inSampleSize = 10;
            Bitmap photoBitmap = null;
            try {
                // decodeFile returns null when the file cannot be decoded as an image; the else
                // branch below handles that case.
                photoBitmap = BitmapFactory.decodeFile((String) this.paths.get(position), opts);
            } catch (OutOfMemoryError e) {
                if (photoBitmap == null) {
                    ImageView imageView = new ImageView(this.context);
                    Toast.makeText(this.context, "\u56fe\u7247\u52a0\u8f7d\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    imageView.setBackgroundResource(backgroundResId);
                    return imageView;
                }
            }

            if (photoBitmap != null) {
                ImageView imageView = new ImageView(this.context);
                imageView.setLayoutParams(new Gallery.LayoutParams(160, 160));
                imageView.setBackgroundResource(backgroundResId);
                imageView.setImageBitmap(photoBitmap);
                return imageView;
            } else {
                ImageView imageView = new ImageView(this.context);
                Toast.makeText(this.context, "\u56fe\u7247\u52a0\u8f7d\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                imageView.setBackgroundResource(backgroundResId);
                return imageView;
            }
        }
        // Reached only when no file exists at the path.
        ImageView imageView = new ImageView(this.context);
        Toast.makeText(this.context, "\u56fe\u7247\u52a0\u8f7d\u5f02\u5e38", Toast.LENGTH_SHORT).show();
        imageView.setBackgroundResource(backgroundResId);
        return imageView;
    }
}
