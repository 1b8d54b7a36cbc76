/*
 * Writes a bitmap as a JPEG at quality 100 into the Thumb storage directory, named by the given
 * name plus .jpg. Write failures are printed and swallowed, so the caller gets no signal.
 */
package com.pelderio.smartvideophone.photo;

import android.graphics.Bitmap;

import com.pelderio.smartvideophone.AppUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把缩略图另存为 JPEG：/JSTB/Thumb/<name>.jpg
 */
public final class BitmapFileSaver
{
    public static void saveBitmap(Bitmap bitmap, String name)
    {
        String dir = AppUtils.getStorageSubDir("Thumb");
        // Without external storage there is nowhere to write the copy.
        if (dir == null)
        {
            return;
        }
        try
        {
            // The directory and name are joined without a separator, so dir must already end with
            // one.
            FileOutputStream out = new FileOutputStream(dir + name + ".jpg");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
