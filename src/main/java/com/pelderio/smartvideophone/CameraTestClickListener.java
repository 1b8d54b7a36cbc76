/*
 * Runs a hardware check on UI_VideoTest's static camera when clicked. It applies the screen's
 * preview frame rate, JPEG picture format, JPEG quality 80 and a torch-on-then-off flash cycle,
 * then starts autofocus and asks the screen to set the preview and photo sizes. The first failing
 * step shows a toast naming that step and ends the test. A flash failure is the exception: it only
 * shows a toast and the test carries on. Reaching the end shows a success toast.
 */
package com.pelderio.smartvideophone;

import android.hardware.Camera;
import android.view.View;
import android.graphics.ImageFormat;

final class CameraTestClickListener implements View.OnClickListener {

    final UI_VideoTest videoTest;

    CameraTestClickListener(UI_VideoTest videoTest) {
        this.videoTest = videoTest;
    }

    public final void onClick(View v) {
        try {
            // Each setting is read, set and written on its own, so a toast names exactly the
            // qualityParameters the camera rejected.
            Camera.Parameters rateParameters = UI_VideoTest.camera.getParameters();
            rateParameters.setPreviewFrameRate(videoTest.previewFrameRate);
            UI_VideoTest.camera.setParameters(rateParameters);
        } catch (RuntimeException e) {
            videoTest.showToast("帧率设置失败-" + videoTest.previewFrameRate);
            return;
        }
        try {
            Camera.Parameters formatParameters = UI_VideoTest.camera.getParameters();
            formatParameters.setPictureFormat(ImageFormat.JPEG);
            UI_VideoTest.camera.setParameters(formatParameters);
        } catch (RuntimeException e) {
            videoTest.showToast("照片格式设置失败-JPEG");
            return;
        }
        try {
            Camera.Parameters qualityParameters = UI_VideoTest.camera.getParameters();
            // JPEG quality is on the camera's 1 to 100 scale.
            qualityParameters.setJpegQuality(80);
            UI_VideoTest.camera.setParameters(qualityParameters);
        } catch (RuntimeException e) {
            videoTest.showToast("照片质量设置失败-80");
            return;
        }
        try {
            Camera.Parameters torchParameters = UI_VideoTest.camera.getParameters();
            // Turning the torch on and straight back off checks that flash modes are accepted
            // without leaving the light on.
            torchParameters.setFlashMode("torch");
            UI_VideoTest.camera.setParameters(torchParameters);
            Camera.Parameters offParameters = UI_VideoTest.camera.getParameters();
            offParameters.setFlashMode("off");
            UI_VideoTest.camera.setParameters(offParameters);
        } catch (RuntimeException e) {
            // There is no return here, so a camera that rejects flash modes still goes on to the
            // focus and resolution checks.
            videoTest.showToast("闪光灯设置失败");
        }

        // 对焦
        UI_VideoTest.camera.autoFocus(null);
        // Both resolution steps report failure through a boolean rather than an exception. The
        // preview size comes from the width and height stored on the screen.
        if (!videoTest.setPreviewSize(videoTest.previewWidth, videoTest.previewHeight)) {
            videoTest.showToast("视频分辨率设置失败");
            return;
        }
        if (!videoTest.setPhotoPixel()) {
            videoTest.showToast("照片分辨率设置失败");
            return;
        }
        videoTest.showToast("测试结束，硬件正常！");
    }
}
