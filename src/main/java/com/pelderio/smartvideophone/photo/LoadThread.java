/*
 * Decodes one image off the calling thread for BitmapCache and stores it under the given key. When
 * a callback exists, it posts a ThumbPostRunnable to the cache's handler, so the result is
 * delivered on that handler's thread.
 */
package com.pelderio.smartvideophone.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

final class LoadThread extends Thread
{
    private final String filePath;
    private final boolean useFileDecode;
    private final String key;
    private final LoadCallback callback;
    private final ImageView view;
    private final String path;
    Bitmap bitmap;

    final BitmapCache cache;

    LoadThread(BitmapCache bitmapCache,boolean useFileDecode, String path,String key,LoadCallback callback,ImageView view)
    {
        cache=bitmapCache;
        this.useFileDecode=useFileDecode;
        this.filePath=null;
        this.path=path;
        this.key=key;
        this.callback=callback;
        this.view=view;
    }
    
    @Override
    public final void run()
    {
        try
        {
            if (this.useFileDecode)
            {
                bitmap = BitmapFactory.decodeFile(this.filePath);
                if (bitmap == null)
                {
                    bitmap = BitmapCache.decodeSampledBitmap(this.path);
                }
            }
            else
            {
                bitmap = BitmapCache.decodeSampledBitmap(this.path);
            }
        }
        catch (Exception e)
        {
        }

        // Any decode exception is swallowed above and leaves bitmap null. putBitmap ignores a null
        // bitmap, but the callback is still posted.
        Log.e(cache.tag,"-------thumb------" + bitmap);

        cache.putBitmap(this.key, bitmap);
        if (this.callback != null)
        {
            // The runnable receives this thread itself, so it reads the bitmap field set above.
            cache.handler.post(new ThumbPostRunnable(this,callback,view, path));
        }       
        
    }
    
}
