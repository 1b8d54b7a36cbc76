/*
 * Keeps decoded thumbnails in a synchronized map of soft references, keyed by image path, and
 * decodes any miss on a LoadThread. loadImage hands a cached bitmap straight to the callback and
 * the view. Otherwise it blanks the view and starts a thread. That thread decodes with
 * decodeSampledBitmap, stores the result through putBitmap and posts the callback through the
 * shared handler. The collector can clear a soft reference at any time, and loadImage then treats
 * the entry as a miss and loads the image again.
 */
package com.pelderio.smartvideophone.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache extends Activity
{
    /**
     * Synchronized because putBitmap runs on loader threads while loadImage reads the map on the
     * caller's thread.
     */
    private Map cache = Collections.synchronizedMap(new HashMap());
    /**
     * Bound to the Looper of the thread that constructs the cache; LoadThread posts its results
     * through it.
     */
    public Handler handler=new Handler();  
    public final String tag=this.getClass().getSimpleName();
    

    public static Bitmap decodeSampledBitmap(String imgPath) throws IOException
    {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(imgPath)));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size into options.outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        // The size pass has consumed the stream, so the file is opened again below for the real
        // decode.
        in.close();

        // 每次减半，直到宽高都不超过256
        int scale = 0;
        // Halves both sides until each is at most 256. For 1024x768 the loop stops at scale 2
        // (256x192), so inSampleSize becomes 4.
        while ((options.outWidth >> scale) > 256 || (options.outHeight >> scale) > 256)
        {
            scale++;
        }

        in = new BufferedInputStream(new FileInputStream(new File(imgPath)));
        options.inSampleSize = (int) Math.pow(2.0, scale);
        options.inJustDecodeBounds = false;
        try
        {
            return BitmapFactory.decodeStream(in, null, options);
        }
        finally
        {
            in.close();
        }
    }


    
    public final void loadImage(ImageView imageView, String path,LoadCallback callback)
    {
        if (TextUtils.isEmpty(null) && TextUtils.isEmpty(path))
        {
            Log.e(tag,"no paths pass in");
            return;
        }
        
        final boolean useFileDecode;
        final String key;
        if (!TextUtils.isEmpty(null)) 
        {
            useFileDecode = true;
            key = null;
        } 
        else if (!TextUtils.isEmpty(path)) 
        {
            useFileDecode = false;
            key = path;
        } 
        else
        {
            return;
        }

        
        if (cache.containsKey(key))
        {
            SoftReference sr = (SoftReference) cache.get(key);
            Bitmap cacheBitmap = (Bitmap) sr.get();
            // A null here means the soft reference was cleared, so the code falls through and
            // reloads the image.
            if (cacheBitmap != null)
            {
                if(callback!=null)
                {
                    callback.onImageLoaded(imageView, cacheBitmap, path);
                }
                imageView.setImageBitmap(cacheBitmap);
                Log.d(tag,"hit cache");
                return;
            }
        }

        // Blanks the view so it does not keep showing an earlier image while the new one decodes.
        imageView.setImageBitmap(null);
        
        LoadThread loadThread = new LoadThread(this,useFileDecode, path, key,callback,imageView);
        loadThread.start();
    }

   
    
    public final void putBitmap(String key, Bitmap bitmap)
    {
        // Null bitmaps from failed decodes are not stored, so a later loadImage for the same path
        // tries the file again.
        if (TextUtils.isEmpty(key)||bitmap==null)
            return;
        cache.put(key, new SoftReference(bitmap));
    }


    public BitmapCache()
    {
    }
}
