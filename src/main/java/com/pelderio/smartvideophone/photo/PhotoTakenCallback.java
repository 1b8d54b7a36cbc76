/*
 * Decodes the camera's JPEG bytes, stamps them through AppUtils.drawWatermark with a 100x100 icon
 * and the current GPS text, saves the result as an 80-quality JPEG and puts it in photoView.
 * Failure is handled in one place: a null or undecodable byte array, or an IOException while
 * writing, shows a toast and goes through restartPreview. restartPreview shares the static
 * UI_TakePhoto.camera and the activity's previewing and capturing flags with RetakeClickListener,
 * which resets them the same way. The success path returns without touching those flags.
 */
package com.pelderio.smartvideophone.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照回调：加时间与GPS水印，写入 outputPath，并显示拍到的照片。
 * 照片显示期间 capturing 保持为 true，重拍时才清除。
 */
final class PhotoTakenCallback implements Camera.PictureCallback
{
    final UI_TakePhoto activity;

    PhotoTakenCallback(UI_TakePhoto activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera)
    {
        Bitmap photo = null;
        if (data != null)
        {
            photo = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        // A null data array and bytes that BitmapFactory cannot decode both end here, before any
        // file is opened.
        if (photo == null)
        {
            activity.showToast("拍照失败，请重拍");
            restartPreview();
            return;
        }

        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.taibao_photo_icon);
        // The icon is scaled to a fixed 100x100 mark, whatever the size of the photo.
        Bitmap mark = Bitmap.createScaledBitmap(icon, 100, 100, true);
        String gps = "";
        // gps stays an empty string when GPS is off or no location has come in yet, so
        // drawWatermark is never passed null.
        if (activity.gpsEnabled && activity.gpsLocation != null)
        {
            gps = activity.gpsLocation;
        }
        Bitmap marked = AppUtils.drawWatermark(photo, mark, gps);
        // drawWatermark gives null when it runs out of memory; the plain photo is kept then.
        if (marked == null)
        {
            marked = photo;
        }

        try
        {
            FileOutputStream out = new FileOutputStream(activity.outputPath);
            marked.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            AppUtils.getInstance().logDebug("m_camera", "save photo error:" + e.toString());
            activity.showToast("照片保存失败，请重拍");
            restartPreview();
            return;
        }
        // This is only reached after the file was written, so the photo shown matches the saved
        // one.
        activity.photoView.setImageBitmap(marked);
    }

    /**
     * Restarts the preview only when a static camera exists, but clears capturing in either case
     * so the shutter works again.
     */
    private void restartPreview()
    {
        if (UI_TakePhoto.camera != null)
        {
            UI_TakePhoto.camera.startPreview();
            activity.previewing = true;
        }
        activity.capturing = false;
    }
}
