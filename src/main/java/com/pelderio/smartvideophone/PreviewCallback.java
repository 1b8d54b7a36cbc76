/*
 * Streams camera preview frames as JPEG packets while recording. Each frame that passes the
 * screen's rate check is converted from NV21 to JPEG at the screen's jpegQuality. It is then
 * wrapped with a tag and a timestamp and written to the screen's video stream.
 */
package com.pelderio.smartvideophone;

import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.graphics.ImageFormat;

import com.pelderio.smartvideophone.network.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class PreviewCallback implements Camera.PreviewCallback
{  
	private ByteArrayOutputStream jpegBuffer;
	private ByteArrayOutputStream packetBuffer;
	private YuvImage yuvImage;
    PreviewCallback(UI_Video ui)
    {
    	this.ui = ui;
    	// Both buffers are reused for every frame and reset before each use, so no bytes from one
    	// frame carry over into the next packet.
    	jpegBuffer = new ByteArrayOutputStream();
    	packetBuffer = new ByteArrayOutputStream();
    }
    public final void onPreviewFrame(byte data[], Camera camera)
    {
        if(ui.videoRecording&&ui.shouldSendFrame(ui.frameRate)&&data!=null)
        {
            // The size is read from the camera on each frame, so a changed preview size is picked
            // up on the next frame.
            int width = camera.getParameters().getPreviewSize().width;
            int height = camera.getParameters().getPreviewSize().height;
            // NV21 is the default camera preview format.
            yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
            jpegBuffer.reset();
            packetBuffer.reset();
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), ui.jpegQuality, jpegBuffer);
            try
            {
            	// packet layout: "Mtime" tag, timestamp, JPEG frame
            	packetBuffer.write("Mtime".getBytes());
            	// The millisecond clock is cast to int, so only its low 32 bits go into the
            	// packet.
            	packetBuffer.write(DeviceUtils.getInstance().intToBytes((int)System.currentTimeMillis()));
            	packetBuffer.write(jpegBuffer.toByteArray());
            	ui.videoStream.writeVideo(packetBuffer.toByteArray());
            }
            catch (IOException e)
            {
            	e.printStackTrace();
            }
        }
    }

	private UI_Video ui;
}
