/*
 * Shows a full-screen landscape camera preview for testing. onCreate reads the encoding
 * preferences, maps the "pixel" and "Photopixel" indexes to preview and photo sizes, and registers
 * as the surface callback. The camera lives as long as the surface: it is opened in
 * surfaceCreated, attached and started in surfaceChanged, and released in surfaceDestroyed or
 * onError. The camera is held in a static field shared by every instance. setPhotoPixel and
 * setPreviewSize check requested sizes against the supported lists and hold previewReady false
 * while parameters change.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.List;

public class UI_VideoTest extends Activity implements SurfaceHolder.Callback, Camera.ErrorCallback {

	/**
	 * Static, so the handle outlives a single activity instance. surfaceCreated only opens a
	 * camera when this is null.
	 */
	public static Camera camera = null;

	private SurfaceView videoView;
	private SurfaceHolder surfaceHolder;

	private ImageButton photoButton;

	private int photoWidth = 640;
	private int photoHeight = 480;
	/**
	 * Set false while parameters are being changed or after release. surfaceChanged stops the
	 * preview only when this is true.
	 */
	private Boolean previewReady = false;
	int previewWidth = 0;

	int previewHeight = 0;
	private int frameNum;
	int previewFrameRate;

	public final void showToast(String msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/*******************************************************************
	 * SetCameraPixel 设置相机拍照分辨率(优先640*480), 返回是否找到支持的分辨率
	 *******************************************************************/
	public final boolean setPhotoPixel() {
		boolean result = false;
		// get Camera parameters
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();

			// set the jpeg pixel
			List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
			Boolean found = false;
			for (int i = 0; i < pictureSizes.size(); i++) {
				if (pictureSizes.get(i).width == 640 &&
						pictureSizes.get(i).height == 480) {
					photoWidth = 640;
					photoHeight = 480;
					AppUtils.getInstance().logDebug("m_camera", "mSetPhotoPixel : " + "Support " + 
							pictureSizes.get(i).width + "-" + pictureSizes.get(i).height);

					found = true;
				   break;
				} else if (pictureSizes.get(i).width <= 1280 
						&& pictureSizes.get(i).width >= 480) {
					photoWidth = pictureSizes.get(i).width;
					photoHeight = pictureSizes.get(i).height;
					AppUtils.getInstance().logDebug("m_camera", "mSetPhotoPixel : " + "Support " + 
							pictureSizes.get(i).width + "-" + pictureSizes.get(i).height);

					found = true;
				}
			}
			
			if (found) {
				// set the jpeg pixel
				AppUtils.getInstance().logDebug("m_camera", "mSetPhotoPixel : " + "Support set");
				// previewReady stays false while setParameters runs and only turns true again once
				// it returns.
				previewReady = false;
				params.setPictureSize(photoWidth, photoHeight);
				camera.setParameters(params);
				previewReady = true;

			}
			result = found;
		} else {
			AppUtils.getInstance().logDebug("m_camera", "mSetPhotoPixel : " + "false");
		}

		return result;
	}

	/**
	 * Returns true when the current preview size already equals the request, with nothing changed,
	 * or after a switch. Returns false when the camera is null or the size list is empty.
	 */
	public final boolean setPreviewSize(int width, int height) {
		boolean applied = false;
		try {
			if (camera != null) {
				Camera.Parameters params = camera.getParameters();
				Camera.Size currentSize = params.getPreviewSize();
				if (currentSize.width != width || currentSize.height != height) {
					List<Camera.Size> sizeList = params.getSupportedPreviewSizes();

					// 先查找看 是否有视频需要的分辨率
					boolean exactMatch = false;
					int chosenWidth = 0;
					int chosenHeight = 0;

					for (int i = 0; i < sizeList.size(); i++) {
						if (sizeList.get(i).width == width && sizeList.get(i).height == height) {
							exactMatch = true;
							chosenWidth = sizeList.get(i).width;
							chosenHeight = sizeList.get(i).height;
							break;
						}
						else if (sizeList.get(i).width <= 640 && sizeList.get(i).width >= 176) {
							chosenWidth = sizeList.get(i).width;
							chosenHeight = sizeList.get(i).height;
						}
					}

					// Only an exact match applies the requested size. Any other case falls back to
					// the middle entry of the supported list.
					if (exactMatch == true && chosenWidth != 0) {

                        previewReady = false;
                        // The preview callback is cleared and the preview stopped first, because
                        // Camera does not allow the preview size to change while a preview is
                        // running.
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                            
                        params.setPreviewSize(chosenWidth, chosenHeight);
						
                        previewWidth = chosenWidth;
                        previewHeight = chosenHeight;
						camera.setParameters(params);
						camera.startPreview();
	                        
                        previewReady = true;
					} else {
						previewReady = false;
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        // Index is size/2: seven sizes pick index 3. An empty list makes get(0)
                        // throw IndexOutOfBoundsException, which is caught below and returns
                        // false.
                        previewWidth = sizeList.get(sizeList.size() / 2).width;
                        previewHeight = sizeList.get(sizeList.size() / 2).height;

                        params.setPreviewSize(previewWidth,previewHeight);
                        camera.setParameters(params);
						camera.startPreview();
                        
                        previewReady = true;
					}

					applied = true;

				} else {
					applied = true;
				}

			} else {
				applied = false;
			}
		} catch (IndexOutOfBoundsException ex) {
			applied = false;
		}
		return applied;
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_video_test);

		// Full screen is applied through window flags, while the title bar was removed above
		// before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 横屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// h264编码参数
		frameNum = AppUtils.getInstance().getPrefInt(this, "framenum", 5);
		previewFrameRate = AppUtils.getInstance().getPrefInt(this, "hframenum", 20);
		final int cameraPixel = AppUtils.getInstance().getPrefInt(this, "pixel", 1);

		AppUtils.getInstance().getPrefInt(this, "quality", 2);

		int photoPixels = AppUtils.getInstance().getPrefInt(this, "Photopixel", 2);

		// Preview index: 0 gives 640x480, 1 (the default) gives 320x240, and 2 or any other value
		// gives 176x144.
		switch (cameraPixel) {
		case 0: {
			previewWidth = 640;
			previewHeight = 480;
			break;
		}
		case 1: {
			previewWidth = 320;
			previewHeight = 240;
			break;
		}
		case 2: {
			previewWidth = 176;
			previewHeight = 144;
			break;
		}
		default: {
			previewWidth = 176;
			previewHeight = 144;
			break;
		}
		}
		// Photo index: 0 gives 1024x768, 1 gives 800x600, and 2 (the default) or any other value
		// gives 640x480.
		switch (photoPixels) {
		case 0: {
			photoWidth = 1024;
			photoHeight = 768;
			break;
		}
		case 1: {
			photoWidth = 800;
			photoHeight = 600;
			break;
		}
		case 2: {
			photoWidth = 640;
			photoHeight = 480;
			break;
		}
		default: {
			photoWidth = 640;
			photoHeight = 480;
			break;
		}
		}
		// 拍照按键
		photoButton = (ImageButton) this.findViewById(R.id.m_btn_VideoPhoto);

		// 预览控件
		videoView = (SurfaceView) this.findViewById(R.id.videoView);
		surfaceHolder = videoView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 参数存在被忽略

		photoButton.setOnClickListener(new CameraTestClickListener(this));
        
	}

	@Override
	public void onError(int error, Camera camera) {
		previewReady = false;
		UI_VideoTest.camera.stopPreview();
		UI_VideoTest.camera.setPreviewCallback(null);
		UI_VideoTest.camera.release();
		UI_VideoTest.camera = null;
		showToast("摄像头错误：ID-" + error);

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		AppUtils.getInstance().logDebug("m_camera", "surfaceChanged");

		if (camera != null) {

			if (previewReady) {
				camera.stopPreview();
			}
			try {
				// Any exception from attaching the display is swallowed, and startPreview below
				// still runs.
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
			}
			// The error callback is registered here, once a camera and surface both exist, so
			// camera faults reach onError.
			camera.setErrorCallback(this);
			camera.startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			AppUtils.getInstance().logDebug("m_camera", "surfaceCreated");

			// 获取相机
			try {
				// Camera.open throws RuntimeException when another app holds the camera. The catch
				// keeps the field null and tells the user.
				camera = Camera.open();
			} catch (RuntimeException ex) {
				camera = null;
				showToast("启动失败，摄像头被占用，请关闭其他程序或重启手机");
				AppUtils.getInstance().logDebug("m_camera", "surfaceCreated open Error");
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Same teardown order as onError: stop the preview, clear the callback, release, then
			// null the field so the next surfaceCreated reopens the camera.
			camera.stopPreview();
			camera.setPreviewCallback(null);
			previewReady = false;
			camera.release();
			camera = null;
                        
			AppUtils.getInstance().logDebug("m_camera", "surfaceDestroyed");
		}

	}

}
