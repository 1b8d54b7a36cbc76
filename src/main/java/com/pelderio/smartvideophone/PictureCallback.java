/*
 * Finishes a photo capture. It restarts the camera preview and frame streaming, turning the torch
 * back on when flashOn is set. It then watermarks the JPEG with a scaled icon and the GPS text,
 * recompresses it and hands the bytes to a PhotoSendThread. When the image data is null it only
 * restores the preview. In both cases it schedules icon step 7 to release the photo lock later. It
 * depends on PhotoButtonListener having cleared the preview callback, and on the screen's camera,
 * flashOn, gpsCoords, gpsState and frameSender fields.
 */
package com.pelderio.smartvideophone;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class PictureCallback implements Camera.PictureCallback
{
    PictureCallback(UI_Video ui)
    {
    	this.ui = ui;
    }

    public final void onPictureTaken(byte data[], Camera camera)
    {
        AppUtils.getInstance().logDebug("m_camera", "mTakePicFun : m_PhotoFile.reset()");
        if(data != null)
        {
            if(ui.camera != null)
            {
                // Torch mode is set again so the light stays on while the preview runs after the
                // capture. If setting it fails, the error is only logged and the preview still
                // restarts.
                if(ui.flashOn)
                {
                    AppUtils.getInstance().logDebug("m_camera", "mTakePicFun : Set Light");
                    AppUtils.getInstance().logDebug("Light","on");
                    Camera.Parameters parameters = ui.camera.getParameters();
                    parameters.setFlashMode("torch");
                    try
                    {
                        ui.camera.setParameters(parameters);
                    }
                    catch(RuntimeException e)
                    {
                    	AppUtils.getInstance().logDebug("m_camera", (new StringBuilder()).append("set light error:").append(e.toString()).toString());
                    }
                }
                AppUtils.getInstance().logDebug("m_camera", "mTakePicFun : startPreview");
                // The Android camera stops its preview when a picture is taken, so the preview is
                // started again here and frameSender is reattached so that video frames resume.
                ui.camera.startPreview();
                ui.camera.setPreviewCallback(ui.frameSender);
            }
            try
            {
                Resources res = ui.getResources();
                InputStream is = res.openRawResource(R.drawable.taibao_photo_icon);
                Bitmap icon = BitmapFactory.decodeStream(is);
                // The icon is scaled to 100 by 100 pixels for the watermark. The full-size icon is
                // recycled right after to free its memory before the large photo is decoded.
                Bitmap mark = android.graphics.Bitmap.createScaledBitmap(icon, 100, 100, true);
                // Empty GPS text (drawn as a positioning failure) is used when there is no fix yet
                // or GPS is off.
                String path = "";
                if(ui.gpsCoords != null&&ui.gpsState)
                    path = ui.gpsCoords;
                icon.recycle();
                icon = null;
                System.gc();
                
                Bitmap mainBitmap = android.graphics.BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                AppUtils util = AppUtils.getInstance();
                Bitmap markedBitmap = util.drawWatermark(mainBitmap, mark, path);
                mainBitmap.recycle();
                mainBitmap = null;
                mark.recycle();
                mark = null;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The watermarked photo is recompressed at JPEG quality 70 and sent on a new
                // thread, so the upload does not block the camera callback.
                markedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                new Thread(new PhotoSendThread(ui, out.toByteArray())).start();
                ui.showToast("拍照成功");
            }
            catch(OutOfMemoryError e)
            {
                // On OutOfMemoryError or NullPointerException the photo is dropped and only
                // logged, with no toast, but the step-7 timer below still runs.
                System.gc();
                AppUtils.getInstance().logDebug("m_camera", (new StringBuilder()).append("OutOfMemoryError:").append(e.toString()).toString());
            }
            catch(NullPointerException e)
            {
            	AppUtils.getInstance().logDebug("m_camera", (new StringBuilder()).append("NullPointerException:").append(e.toString()).toString());
            }
        } else
        if(ui.camera != null)
        {
            // Without image data no photo is sent, but the torch and preview are restored the same
            // way as on success.
            if(ui.flashOn)
            {
                AppUtils.getInstance().logDebug("m_camera", "mTakePicFun : Set Light");
                AppUtils.getInstance().logDebug("Light","on");
                Camera.Parameters parameters = ui.camera.getParameters();
                parameters.setFlashMode("torch");
                try
                {
                	ui.camera.setParameters(parameters);
                }
                catch(RuntimeException e)
                {
                	AppUtils.getInstance().logDebug("m_camera", (new StringBuilder()).append("set light para error:").append(e.toString()).toString());
                }
            }
            AppUtils.getInstance().logDebug("m_camera", "mTakePicFun : startPreview");
            ui.camera.startPreview();
            ui.camera.setPreviewCallback(ui.frameSender);
        }
        // Icon step 7 clears photoBusy after 5 s, whether or not capture succeeded.
        ui.sendIconStepDelayed(7, 5000L);
        AppUtils.getInstance().logDebug("m_camera", "mTakePicFun : Start mUploadPhotoThread");
    }

    private UI_Video ui;
}
