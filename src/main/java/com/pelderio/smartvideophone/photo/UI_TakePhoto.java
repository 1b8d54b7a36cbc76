/*
 * Runs a landscape photo-capture screen around a single static Camera. The camera is opened in
 * surfaceCreated, configured and previewed in surfaceChanged (JPEG format, flash, picture size and
 * autofocus), and released in surfaceDestroyed, so its lifetime follows the preview surface rather
 * than the activity. onCreate reads the resolution, flash, storage and GPS preferences and starts
 * a Baidu location client. Listener classes receive this activity and work through its
 * package-private fields, such as capturing, flashOn and outputPath. onError tears the camera down
 * and rebuilds it through openCamera.
 */
package com.pelderio.smartvideophone.photo;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.R;
import com.pelderio.smartvideophone.views.AlertDialogBuilder;

import java.util.List;

public class UI_TakePhoto extends Activity implements Camera.ErrorCallback, SurfaceHolder.Callback
{
    public static final Object      lock     = new Object();

    /**
     * Static, so the open camera is shared by every instance and reachable from other classes.
     * Each release or failed open sets it back to null.
     */
    public static Camera            camera   = null;

    private ImageButton             captureButton;
    private ImageButton             lightButton;
    private SurfaceView             surfaceView;
    /**
     * Saved in onCreate; openCamera binds the preview to it when the camera is reopened after an
     * error.
     */
    private SurfaceHolder           surfaceHolder;

    /** 输出路径 */
    String                          outputPath;
    /** 拍照界面 */
    ImageView                       photoView;
    Button                          okButton, cancelButton, retakeButton;

    /** 闪光灯开关 */
    boolean                         flashOn  = false;

    private boolean                 storeToPhoto     = true;
    /**
     * Starts true, but onCreate overwrites it with the GPS_STATE preference, whose default there
     * is false.
     */
    boolean                         gpsEnabled       = true;

    /** 拍照标识 */
    Boolean                         capturing=false;

    /** 设置照片像素 */
    int                             photoWidth       = 640;
    /** 照片高度 */
    private int                     photoHeight      = 480;

    /** 预览标识 */
    Boolean                         previewing   = false;

    PhotoTakenCallback              photoTakenCallback   = new PhotoTakenCallback(this);
    AutoFocusShotCallback autoFocusShotCallback   = new AutoFocusShotCallback(this);

    Boolean                         shotPending      = true;
    String gpsLocation   = null;

    /**
     * Created only when onCreate gets past its landscape check; otherwise it stays null.
     */
    public com.baidu.location.LocationClient locClient = null;
    /**
     * Registered with locClient in onCreate so location results are delivered to it.
     */
    public LocationHandler          locListener = new LocationHandler(this);
    /**
     * 选择照片分辨率：优先所选清晰度的尺寸，否则取宽度在480~1280之间的尺寸
     */
    private boolean choosePictureSize()
    {
    	// Becomes true once any size is taken, either an entry equal to the values currently held
    	// or one whose width is between 480 and 1280.
    	boolean ret=false;
        if (camera != null)
        {
            Camera.Parameters parameters = camera.getParameters();

            List sizes = parameters.getSupportedPictureSizes();
            Boolean isBreak = false;
            
            // Each in-range size overwrites photoWidth and photoHeight, and the match test
            // compares against those updated values. For a target of 800x600 and sizes 1280x720,
            // 1600x1200 and 640x480, the loop takes 1280x720, skips 1600x1200, then takes 640x480
            // and keeps it.
            for (int i = 0; i < sizes.size(); i++)
            {
                // An exact match keeps the values already held and ends the search at once.
                if (((Camera.Size)sizes.get(i)).width == this.photoWidth && ((Camera.Size)sizes.get(i)).height == this.photoHeight)
                {
                    this.photoWidth = ((Camera.Size)sizes.get(i)).width;
                    this.photoHeight = ((Camera.Size)sizes.get(i)).height;
                    AppUtils.getInstance().logDebug("m_camera", "mSetPhotoPixel : Support  break " + ((Camera.Size)sizes.get(i)).width + "-" + ((Camera.Size)sizes.get(i)).height);
                    isBreak = true;
                    ret=true;
                    break;
                }
                else if (((Camera.Size)sizes.get(i)).width > 1280 || ((Camera.Size)sizes.get(i)).width < 480)
                {
                    continue;
                }

                this.photoWidth = ((Camera.Size)sizes.get(i)).width;
                this.photoHeight = ((Camera.Size)sizes.get(i)).height;
                AppUtils.getInstance().logDebug("m_camera","mSetPhotoPixel : Support " + ((Camera.Size)sizes.get(i)).width + "-"+ ((Camera.Size)sizes.get(i)).height);
                ret=true;
            }

            // isBreak is only set together with ret, so this block runs exactly when some size was
            // taken. Only then is the picture size sent to the camera.
            if (isBreak||ret)
            {
                AppUtils.getInstance().logDebug("m_camera", "mSetPhotoPixel : Support set:" + this.photoWidth + "-" + this.photoHeight);
                previewing = false;
                parameters.setPictureSize(this.photoWidth,this.photoHeight);
                camera.setParameters(parameters);
                // previewing ends true after this block, whatever it was before the call.
                previewing = true;
            }
            // When this returns false, the camera's picture size is left as it was.
            return ret;
        }
        AppUtils.getInstance().logDebug("m_camera", "mSetPhotoPixel : false");
        return ret;        
    }

    /**
     * 拿到摄像头
     */
    private boolean openCamera()
    {
    	boolean ret = false;
        // A camera that is already held is reused; the default camera is opened only when none is
        // held.
        if (camera == null)
        {
            AppUtils.getInstance().logDebug("Camera", "surfaceCreated");
            try
            {
                // open throws RuntimeException when the camera is busy or broken. The user is
                // shown a toast and false is returned.
                camera = android.hardware.Camera.open();
            }
            catch (RuntimeException re)
            {
                camera = null;
                showToast("手机硬件出现故障，请重启手机解决");
                AppUtils.getInstance().logDebug("VideoUI", "surfaceCreated open Error");
                return ret;
            }
        }

        if (camera != null)
        {
            // 先停止正在进行的预览
            if (previewing)
            {
                // The preview is stopped before the parameters below change, and startPreview
                // restarts it at the end.
                camera.stopPreview();
            }

            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(PixelFormat.JPEG);
            // Quality is set to 80 here, while surfaceChanged sets 75.
            parameters.setJpegQuality(80);

            if (flashOn)
            {
                // Torch mode keeps the light on continuously, so a saved flash preference also
                // lights the preview.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            
            //摄像头后期配置
            camera.setParameters(parameters);
            // The size is chosen after the format, quality and flash parameters have been applied.
            if(!choosePictureSize())
            {
                // Only the fields are set to 176x144; the camera's picture size is not changed
                // here.
                this.photoWidth = 176;
                this.photoHeight = 144; 
            }              

            // 设置预览参数
            try
            {
                // If binding to the saved holder fails, false is returned before the error
                // callback is set or the preview starts.
                camera.setPreviewDisplay(this.surfaceHolder);
            }
            catch (Exception e)
            {
                return ret;
            }
            
            // 设置摄像头错误回调
            camera.setErrorCallback(UI_TakePhoto.this);
            // 开始预览
            camera.startPreview();
            previewing = true;
            // true only when the camera is open, configured, bound to the surface and previewing.
            ret=true;
        }
        return ret;
    }

    /**
     * 弹出提示信息
     */
    public final void showToast(String msg)
    {
        // Uses the application context, so the toast does not depend on this activity's window.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 删除已拍的照片文件（取消或退出时）
     */
    final void deleteOutput()
    {
        // outputPath comes from the "output" extra and may be null, in which case nothing is
        // deleted. The result of delete is ignored.
        if (outputPath != null)
        {
            new java.io.File(outputPath).delete();
        }
    }

    /**
     * 设置闪光灯
     */
    public final boolean setFlashLight(boolean flag)
    {
    	boolean ret = false;       
            AppUtils.getInstance().logDebug("m_camera","mSetLightFlashMode : start");

            // Without a camera, nothing changes, not even the button background, and false is
            // returned.
            if (camera != null)
            {
                Camera.Parameters parameters = camera.getParameters();
                if (flag)
                {
                    AppUtils.getInstance().logDebug("m_camera", "mSetLightFlashMode : flash on");
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    this.lightButton.setBackgroundResource(R.drawable.flashclose);
                }
                else
                {
                    AppUtils.getInstance().logDebug("m_camera", "mSetLightFlashMode : flash off");
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.lightButton.setBackgroundResource(R.drawable.flashopen);
                }
                // The button background has already changed above and is not restored if
                // setParameters throws.
                try
                {
                    AppUtils.getInstance().logDebug("m_camera", "mSetLightFlashMode : mode:" + flag);
                    camera.setParameters(parameters);
                }
                catch (RuntimeException re)
                {
                    AppUtils.getInstance().logDebug("m_camera", "mSetLightFlashMode : return error");                    
                    return ret;
                }
                ret = true;
                AppUtils.getInstance().logDebug("m_camera", "mSetLightFlashMode :return true");
                return ret;
            }
            
            AppUtils.getInstance().logDebug("m_camera","mSetLightFlashMode : return false");
        return ret;
    }

   

    /**
     * 退出询问
     */
    @Override
    public void onBackPressed()
    {
        // Exiting happens only through the dialog's listeners; the default back action is never
        // called here.
        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(this);
        alertBuilder.setMessage("是否确认退出？");
        alertBuilder.setTitle("提示");
        alertBuilder.setPositiveButton("确定", new ConfirmExitListener(this));
        alertBuilder.setNegativeButton("取消", new CancelExitListener(this));
        alertBuilder.create().show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    

        // 设置布局
        setContentView(R.layout.ui_takephoto);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Null when the caller sent no "output" extra.
        outputPath = this.getIntent().getStringExtra("output");

        Configuration cfg = getResources().getConfiguration();
        // In any other orientation setup stops here: no surface callback, button listeners or
        // location client are set up, so this instance never opens the camera.
        if (cfg.orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            return;
        }
        

        // 初始化基本参数     
        AppUtils.getInstance();
        AppUtils.getPrefInt(this, "pixel", 1);
        AppUtils.getInstance().getPrefInt(this, "quality", 2);
        // The photo size set here from the preference is kept by choosePictureSize in surfaceChanged
        // when the camera supports it, else replaced by a supported one.
        int photoPixelSetting = AppUtils.getInstance().getPrefInt(this, "Photopixel", 2); // 0 高清 1 标清 2 普清
        // The flash preference defaults to off; it is applied when the surface is configured.
        flashOn = AppUtils.getInstance().getPrefBoolean(this, "light", false);

        // A setting of 0 gives 1024x768, 1 gives 800x600, and 2 or any other value gives 640x480.
        switch (photoPixelSetting)
        {

        case 0:
            this.photoWidth = 1024;
            this.photoHeight = 768;
            break;
        case 1:
            this.photoWidth = 800;
            this.photoHeight = 600;
            break;
        case 2:
            this.photoWidth = 640;
            this.photoHeight = 480;
            break;
        default:
            this.photoWidth = 640;
            this.photoHeight = 480;
            break;
        }

        // 初始化摄像头层
        captureButton = (ImageButton)findViewById(R.id.m_btn_VideoPhoto);
        lightButton = (ImageButton)findViewById(R.id.imageButton_light);
        surfaceView = (SurfaceView)findViewById(R.id.videoView);
        surfaceHolder = surfaceView.getHolder();
        // Registers this activity so that surfaceCreated, surfaceChanged and surfaceDestroyed
        // drive the camera's lifetime.
        surfaceHolder.addCallback(this);
        // Required for camera preview surfaces on older Android versions and ignored on newer
        // ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        captureButton.setOnClickListener(new CaptureClickListener(this));
        lightButton.setOnClickListener(new FlashToggleListener(this));

        //获取照片保存设置
        storeToPhoto = AppUtils.getInstance().getPrefBoolean(this,"PHOTO_STORE", true);
        
        //获取拍照Gps信息状态
        gpsEnabled=AppUtils.getInstance().getPrefBoolean(this,"GPS_STATE", false);

        //定位信息回调
        locClient = new com.baidu.location.LocationClient(getApplicationContext());
        // Location results are delivered to locListener.
        locClient.registerLocationListener(locListener);
        com.baidu.location.LocationClientOption locClientOption = new com.baidu.location.LocationClientOption();
        locClientOption.setOpenGps(true);
        locClientOption.setAddrType("all");
        // Requests gcj02 coordinates, the coordinate system used for maps in mainland China.
        locClientOption.setCoorType("gcj02");
        locClientOption.b();
        locClientOption.f();
        locClientOption.d();
        locClientOption.c();
        locClientOption.e();
    
        locClient.setLocOption(locClientOption);
        if (!locClient.isStarted())
        {
            locClient.start();
        }
 
        // A location is requested only when the client reports that it has started; otherwise only
        // a log line is written.
        if (locClient != null && locClient.isStarted())
        {
            locClient.requestLocation();
        }
        else
        {
            AppUtils.getInstance().logDebug("LocSDK3", "locClient is null or not started");
        }

        photoView=(ImageView) findViewById(R.id.img_photo);
        okButton=(Button) findViewById(R.id.btn_ok);
        retakeButton=(Button) findViewById(R.id.btn_retake);
        cancelButton=(Button) findViewById(R.id.btn_cancel);
        
        cancelButton.setOnClickListener(new CancelClickListener(this));
        okButton.setOnClickListener(new ConfirmPhotoListener(this));
        retakeButton.setOnClickListener(new RetakeClickListener(this));
    }

    @Override
    protected void onDestroy()
    {
        // Only logs; the camera is released in surfaceDestroyed, not here.
        super.onDestroy();
        AppUtils.getInstance().logDebug("result", "Landscape onDestroy");
        AppUtils.getInstance().logDebug("VideoUI", "Landscape onDestroy");
    }


    /**
     * 摄像头错误处理
     */
    @Override
    public void onError(int error, Camera camera)
    {
        // Fully releases the failed camera and clears the static field, then reopens it with
        // openCamera using the saved holder. If reopening fails, camera stays null.
        this.previewing = false;
        this.camera.stopPreview();
        this.camera.setPreviewCallback(null);
        this.camera.release();
        this.camera = null;
        showToast("摄像头错误：ID-" + error);

        this.openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
        AppUtils.getInstance().logDebug("m_camera", "surfaceChanged----start");
        // Nothing is configured when surfaceCreated could not open a camera.
        if (camera == null)
        {
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----return camera is null");
            return;
        }

        // The preview is stopped so the parameters below are applied to an idle camera; it is
        // restarted further down.
        if (previewing)
        {
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----stop preview");
            camera.stopPreview();           
        }

        Camera.Parameters camPara = camera.getParameters();
        AppUtils.getInstance().logDebug("m_camera","surfaceChanged----get parameters");

        camPara.setPictureFormat(ImageFormat.JPEG);
        AppUtils.getInstance().logDebug("m_camera","surfaceChanged----set jpg parameters");

        camPara.setJpegQuality(75);
        AppUtils.getInstance().logDebug("m_camera","surfaceChanged----set quality parameters");

        // 判断是否支持闪光灯，如果不支持隐藏闪光灯按钮
        if (camPara.getFlashMode() == null)
        {
            // A null flash mode means the camera has no flash. INVISIBLE hides the button but
            // keeps its space in the layout.
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----set flash icon visible");
            lightButton.setVisibility(View.INVISIBLE);
        }
        // 设置闪光灯
        if (flashOn)
        {
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----set flash mode on");
            camPara.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }

        // 摄像头后期配置

        try
        {
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----set parameters");
            // A rejected parameter set is only logged, and the preview then starts with the
            // camera's previous settings.
            camera.setParameters(camPara);
        }
        catch (RuntimeException e)
        {
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----set parameters error");
        }

        // 设置摄像头预览
        try
        {
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----set preview display");
            // A failure to bind the surface is only logged, and startPreview is still called.
            camera.setPreviewDisplay(surfaceholder);
        }
        catch (Exception e)
        {
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----set preview display error");
        }

        AppUtils.getInstance().logDebug("m_camera","surfaceChanged----start error call back");
        // 设置摄像头错误回掉
        camera.setErrorCallback(UI_TakePhoto.this);

        AppUtils.getInstance().logDebug("m_camera","surfaceChanged----start preview");
        // 开始预览
        camera.startPreview();
        previewing = true;
        //摄像头像素配置
        AppUtils.getInstance().logDebug("m_camera","surfaceChanged----set video pixels");

        // The picture size is chosen after the preview is running; choosePictureSize applies it
        // with its own setParameters call.
        if(!choosePictureSize())
        {
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----set photo pixels failed");
            this.photoWidth=176;
            this.photoHeight=144;
        }   
            
        // 开始自动对焦
        String focusMode = camera.getParameters().getFocusMode();
        AppUtils.getInstance().logDebug("m_camera","surfaceChanged----start autofocus:"+focusMode);
        // Autofocus is triggered only in auto or macro mode, after any earlier one is cancelled.
        if ("auto".equals(focusMode)||"macro".equals(focusMode))
        {
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----cancel autofocus");
            camera.cancelAutoFocus();
            AppUtils.getInstance().logDebug("m_camera","surfaceChanged----start autofocus");
            // With a null callback the focus result is not reported; this is a one-time focus when
            // the surface is set up.
            camera.autoFocus(null);
        }
        
        AppUtils.getInstance().logDebug("m_camera","surfaceChanged----start preview call back");        
        AppUtils.getInstance().logDebug("m_camera","surfaceChanged----stop");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        AppUtils.getInstance().logDebug("m_camera", "surfaceCreated--start");
        // A camera still held from before is reused as it is.
        if (camera == null)
        {
            AppUtils.getInstance().logDebug("m_camera","surfaceCreated -- camera is null");
            try
            {
                // open with no argument picks the first back-facing camera, and returns null
                // instead of throwing on devices that have none.
                camera = android.hardware.Camera.open();               
                        
            }
            catch (RuntimeException re)
            {
                AppUtils.getInstance().logDebug("m_camera","surfaceCreated open Error");      
                try{
                   
                    // Falls back to the last camera index reported by getNumberOfCameras.
                    camera = android.hardware.Camera.open(android.hardware.Camera.getNumberOfCameras()-1);
                            
                    
                }
                catch(RuntimeException e1){
                    // camera stays null, so surfaceChanged returns early and no preview is shown.
                    camera = null;
                    showToast("拍照启动失败，摄像头被占用，请关闭其他程序或重启手机");
                    AppUtils.getInstance().logDebug("m_camera", "surfaceCreated open Error inline");
                }
            }
        }
        AppUtils.getInstance().logDebug("m_camera", "surfaceCreated--stop");
    }

    // Take care to release the Camera object for usage by other applications,
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        if (camera != null)
        {
            // The preview is stopped and its callback cleared before release. Nulling the static
            // field lets the next surfaceCreated open the camera again.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            previewing = false;
            camera.release();
            camera = null;
            AppUtils.getInstance().logDebug("m_camera", "surfaceDestroyed");
        }
    }
}
