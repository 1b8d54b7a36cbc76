/*
 * Runs the landscape video-call screen: it opens the device camera onto a surface, decides which
 * preview frames to send, takes photos on remote command, and starts voice and video sessions over
 * network streams. Commands arrive as handler messages and are dispatched into the handle*
 * methods, which change camera or stream state and then send short acknowledgements through
 * sendCommand on the shared socket. The static camera field and the previewing and photoBusy flags
 * are shared across these paths. Any method that changes the preview size stops the preview,
 * applies the change and restarts it. The surface callbacks own the camera's lifetime:
 * surfaceCreated opens it, surfaceChanged configures and starts the preview, and surfaceDestroyed
 * releases it.
 */
package com.pelderio.smartvideophone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.audio.control.AudioController;
import com.pelderio.audio.control.AudioConfig;
import com.pelderio.smartvideophone.network.DeviceMessage;
import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.GlobalState;
import com.pelderio.smartvideophone.network.HeartbeatThread;
import com.pelderio.smartvideophone.network.MessagePacker;
import com.pelderio.smartvideophone.network.MessageRecvThread;
import com.pelderio.smartvideophone.network.VideoParaStore;
import com.pelderio.smartvideophone.stream.MsgReceiveThread;
import com.pelderio.smartvideophone.stream.StoreFileThread;
import com.pelderio.smartvideophone.stream.VideoStreamThread;
import com.pelderio.smartvideophone.views.PromptDialog;
import com.pelderio.smartvideophone.views.AlertDialogBuilder;
import com.pelderio.smartvideophone.xml.AudioConfigParser;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 视频主体页面，功能需要的东西都放在这里
 */
public class UI_Video extends Activity implements Camera.ErrorCallback,
		SurfaceHolder.Callback {

	mPhotoGallery gallery;
	private SurfaceView surfaceView;
	/**
	 * Null whenever no camera is open; the surface callbacks, startCamera and onError open and
	 * release it.
	 */
	public static Camera camera = null;
	private SurfaceHolder surfaceHolder;
	String gpsCoords;

	// 相机画面状态
	public static final Object lock = new Object();
	boolean videoRecording = false;
	boolean flashOn = false;
	boolean gpsState = true;
	private boolean storeVideo = false;
	boolean storePhoto = true;
	/**
	 * Set while a photo capture is in progress; new photo, photo-size, flash and preview-size
	 * commands are refused or skipped until setIconStep(7) clears it.
	 */
	Boolean photoBusy = false;
	private UiHandler messageHandler = new UiHandler(this);
	private ProgressDialog progressDialog = null;
	String infoString = "";
	private int uploadPort = 0;
	private int downloadPort = 0;
	private String voiceServerIp = null;
	String voiceDevice = null;
	/**
	 * JPEG quality taken from the "quality" preference or a remote command (50, 60, 75 or 85);
	 * startCamera and surfaceChanged give the camera its own fixed JPEG quality instead.
	 */
	int jpegQuality = 60;
	/**
	 * Photo size; startCamera drops it to 176x144 when no usable picture size exists, and
	 * handlePhotoCommand refuses to shoot at that width.
	 */
	int photoWidth = 640;
	private int photoHeight = 480;
	/**
	 * True only between a startPreview and the next stopPreview in this class; handlePhotoCommand
	 * requires it before taking a picture.
	 */
	Boolean previewing = false;
	PreviewCallback frameSender = new PreviewCallback(this);
	PictureCallback photoCallback = new PictureCallback(this);
	FocusCallback focusCallback = new FocusCallback(this);
	MediaPlayer mediaPlayer = null;
	/**
	 * Preview size requested through the "pixel" preference; setVideoPixels overwrites it with
	 * whatever size it actually applies.
	 */
	private int previewWidth = 0;
	private int previewHeight = 0;
	/**
	 * Target send rate; remote video commands set it to odd values from 15 down to 1, and
	 * shouldSendFrame maps each such value to a fixed keep pattern.
	 */
	int frameRate;
	/**
	 * Preview rate asked of the camera in surfaceChanged, from the "hframenum" preference (default
	 * 20).
	 */
	private int previewFrameRate;
	/**
	 * 1 shows the call as normal and 2 as stopped; handler case 19 picks the indicator from this
	 * value.
	 */
	private int voiceState = 1;// 当前界面的音频通话状态
	Boolean focusPending = true;
	boolean reviewVisible = false;
	int screenWidth;
	int screenHeight;
	private ImageView reviewImage = null;
	/**
	 * Position in the current keep/drop cycle of shouldSendFrame. It is shared by all rates, so
	 * after a rate change the counter continues from where it stood, wrapped by the new modulus.
	 */
	private int sampleCounter = 0;
	String savedName = null;
	String phoneNum;

	public com.baidu.location.LocationClient locationClient = null;// 定位服务类
	public VideoLocationListener locationListener = new VideoLocationListener(
			UI_Video.this);
	// 导引动画
	ImageButton animButton;
	BounceListView listView;
	ImageView guideImage;
	Animation rotateAnimation;
	boolean listShown = false;
	boolean active = false;
	boolean firstLaunch = true;

	PromptDialog alertDialog = null;
	private boolean vipFlag = false;
	boolean ready = false;
	String caseNumber = null;// 案件号
	String deviceCode = null;// 设备号

	// 电话状态接口
	private TelephonyManager telephonyManager;
	// 信号强度监听
	private SignalStrengthListener signalListener = new SignalStrengthListener(
			this);

	int signalStrength = -120;
	boolean rectSet = true;
	Rect listRect = new Rect();

	private ProgressBar progressBar = null;
	// 设备网络闪动标志
	private ImageView iconUp, iconDown, iconLeft, iconRight;
	/**
	 * iconStep picks which arrow blinks (1 up, 2 down, 3 left, 4 right); iconCycle counts
	 * completed blinks so setIconStep stops after five.
	 */
	private int iconStep = 0, iconCycle = 0;
	// 相机状态
	private int cameraIndex = 1;// 默认使用后置摄像头
	// 视频传输模块
	public VideoStreamThread videoStream = new VideoStreamThread();
	// 面板控件
	private ImageButton videoPhotoButton;
	private ImageButton lightButton;
	private ImageButton fileButton;
	private ImageButton homeButton;
	private ImageView voiceIcon;
	private TextView infoText;
	private TextView recFlagText;
	private TextView voiceText;

	/**
	 * Posts a what-0 message with the command in arg1 and its parameter in arg2 after delay
	 * milliseconds; a null handler makes it a no-op.
	 */
	private static void sendDelayed(Handler handler, int cmd, int para, int delay) {
		if (handler != null) {
			Message message = new Message();
			message.arg1 = cmd;
			message.arg2 = para;
			handler.sendMessageDelayed(message, delay);
		}
	}

	// 设置视频分辨率
	private boolean setVideoPixels(int width, int height) {
		// 获取摄像头的设置
		AppUtils.getInstance().logDebug("m_camera",
				"mSetVideoPixel----start " + width + "-" + height);
		// Returns true whenever a camera is open, whether or not the requested size was supported;
		// false only when camera is null. An unchanged size returns at once without touching the
		// preview.
		if (camera != null) {
			AppUtils.getInstance().logDebug("m_camera",
					"mSetVideoPixel----camera not null");
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();// 获取当前分辨率
			// 当前分辨率相同，直接返回
			if (size.width == width && size.height == height) {
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----return true equal preview");
				return true;
			}
			// Scans for an exact match of the requested size; the scan stops at the first hit.
			List<Camera.Size> list = parameters.getSupportedPreviewSizes();
			Boolean hit = false;
			int w = 0, h = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).width == width && list.get(i).height == height) {
					hit = true;
					w = list.get(i).width;
					h = list.get(i).height;
					AppUtils.getInstance().logDebug("m_camera",
							"mSetVideoPixel----break get preview para " + w
									+ "-" + h);
					break;
				}

				if (list.get(i).width <= 640 && list.get(i).width >= 176) {
					w = list.get(i).width;
					h = list.get(i).height;
					AppUtils.getInstance().logDebug("m_camera",
							"mSetVideoPixel----get preview para " + w + "-" + h);
				}

			}
			// 停止当前预览
			if (hit && w != 0) {
				// The preview is stopped with its callback detached before setParameters, because
				// the preview size cannot change while the preview runs; the callback is
				// reattached before restarting.
				previewing = false;
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----set preview call back null");
				camera.setPreviewCallback(null);
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----stop preview");
				camera.stopPreview();
				AppUtils.getInstance()
						.logDebug("m_camera", "mSetVideoPixel----set preview");
				parameters.setPreviewSize(w, h);
				// previewWidth/Height record the size actually applied, so startCamera and
				// surfaceChanged reuse it on later restarts.
				previewWidth = w;
				previewHeight = h;
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----set parameters");
				camera.setParameters(parameters);
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----set preview call back");
				camera.setPreviewCallback(frameSender);
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----start preview");
				camera.startPreview();
				previewing = true;
			} else {
				// 不存在该分辨率，就取支持列表中间的分辨率
				previewing = false;
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----set preview call back null");
				camera.setPreviewCallback(null);
				camera.stopPreview();
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----stop preview");
				// Without an exact match the middle entry of the supported list is used: with five
				// sizes, index 5 / 2 = 2 is chosen, so the result depends on the order in which
				// the camera lists its sizes.
				previewWidth = list.get(list.size() / 2).width;
				previewHeight = list.get(list.size() / 2).height;
				parameters.setPreviewSize(previewWidth, previewHeight);
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----set preview :" + previewWidth + "-"
								+ previewHeight);
				camera.setParameters(parameters);
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----set preview call back");
				camera.setPreviewCallback(frameSender);
				AppUtils.getInstance().logDebug("m_camera",
						"mSetVideoPixel----start preview");
				camera.startPreview();
				previewing = true;
			}
			AppUtils.getInstance().logDebug("m_camera",
					"mSetVideoPixel----stop");
			return true;
		} else {
			AppUtils.getInstance().logDebug("m_camera",
					"mSetVideoPixel----stop camera is null");
			return false;
		}
	}

	/**
	 * A null status is ignored; anything else is only logged.
	 */
	public static void logCaseStatus(String caseStatus) {
		if (caseStatus != null) {
			AppUtils.getInstance().logDebug("mParaWebCaseStatus", caseStatus);
		}
	}

	// 设置拍照分辨率
	private boolean setPhotoPixels(int w, int h) {
		// Returns true when the size is already set, or when it is found in the supported list and
		// applied. Returns false when the camera is null or the size is unsupported, and the
		// preview is then left untouched.
		boolean flag = false;
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPictureSize();// 当前分辨率
			if (size.width != w || size.height != h) {// 当前分辨率不相等，才切换
				List list = parameters.getSupportedPictureSizes();
				int i = 0;
				for (i = 0; i < list.size(); i++) {
					if (((Camera.Size) list.get(i)).width == w
							&& ((Camera.Size) list.get(i)).height == h) {
						AppUtils.getInstance().logDebug(
								"m_camera",
								"mSetPhotoPixel : Support "
										+ ((Camera.Size) list.get(i)).width
										+ "-"
										+ ((Camera.Size) list.get(i)).height);
						break;
					}
				}
				// i reaches list.size() only when the loop ran to the end without a break, meaning
				// no exact match.
				if (i < list.size()) {
					AppUtils.getInstance().logDebug("m_camera",
							"mSetPhotoPixel : Support set:" + w + "-" + h);
					// The preview is stopped around setParameters, and previewing reads false in
					// between.
					previewing = false;
					camera.setPreviewCallback(null);
					camera.stopPreview();
					parameters.setPictureSize(w, h);
					photoWidth = w;
					photoHeight = h;
					camera.setParameters(parameters);
					camera.setPreviewCallback(frameSender);
					camera.startPreview();
					previewing = true;
					flag = true;
				}
			} else {
				AppUtils.getInstance().logDebug(
						"m_camera",
						"mSetPhotoPixel : Equal " + size.width + "-"
								+ size.height);
				return true;
			}
		} else {
			AppUtils.getInstance().logDebug("m_camera",
					"mSetPhotoPixel : false");
		}
		return flag;
	}

	private void hideRecFlag() {
		recFlagText.setVisibility(View.INVISIBLE);
	}

	// 文件名不得包含目录部分
	private static boolean isPlainFileName(String name) {
		// Accepts only a bare name: File.getName keeps just the last path segment, so "a/b.txt"
		// yields "b.txt" and fails the comparison. Null, empty, "." and ".." are rejected
		// outright.
		return name != null && !name.isEmpty() && !name.equals(".")
				&& !name.equals("..") && new File(name).getName().equals(name);
	}

	// 低字节在前的两字节长度
	private static byte[] shortToBytes(short s) {
		// Writes the low byte first: 300 (0x012C) becomes {0x2C, 0x01}.
		byte[] bArray = new byte[2];
		short num = s;
		for (int i = 0; i < bArray.length; i++) {
			bArray[i] = Integer.valueOf(num & 0xFF).byteValue();
			num = (short) (num >> 8);
		}
		return bArray;
	}

	static void noOp() {
	}

	// 语音设备包：4字节包头 + 2字节长度 + GB2312编码的设备号
	private static byte[] buildVoicePacket(String data) {
		// Returns null if GB2312 encoding is unavailable; a null data argument throws
		// NullPointerException at the equals call.
		byte[] packet = null;
		if (!data.equals("")) {
			try {
				byte[] voiceBuffer = data.getBytes("GB2312");
				int voiceLen = voiceBuffer.length;
				// Six bytes of header and length come before the encoded name, and the length
				// written is the name's byte count, not its character count. For "ab" the length
				// bytes are {2, 0} and the packet is 8 bytes long.
				packet = new byte[6 + voiceLen];
				// Fixed four-byte header, identical in both branches.
				packet[0] = 64;
				packet[1] = 2;
				packet[2] = 1;
				packet[3] = 0;
				// The cast to short wraps for names longer than 32767 bytes.
				byte[] lenArray = shortToBytes((short) voiceLen);
				packet[4] = lenArray[0];
				packet[5] = lenArray[1];
				for (int i = 0; i < voiceLen; i++) {
					packet[6 + i] = voiceBuffer[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// An empty name gets the same header, a zero length and no payload.
			packet = new byte[6];
			packet[0] = 64;
			packet[1] = 2;
			packet[2] = 1;
			packet[3] = 0;
			byte[] lenArray = shortToBytes((short) 0);
			packet[4] = lenArray[0];
			packet[5] = lenArray[1];
		}
		return packet;
	}

	/**
	 * Does nothing unless a Bluetooth adapter exists and is on. With A2DP active, the music stream
	 * is made the only audible stream and routed to A2DP; otherwise SCO is switched on and
	 * started.
	 */
	private void routeBluetoothAudio() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.isBluetoothA2dpOn()) {
				audioManager.setStreamSolo(AudioManager.STREAM_MUSIC, true);
				audioManager.setRouting(AudioManager.MODE_NORMAL,
						AudioManager.ROUTE_BLUETOOTH_A2DP,
						AudioManager.ROUTE_BLUETOOTH_SCO);
			} else {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setBluetoothScoOn(true);
				audioManager.startBluetoothSco();
			}
		}
	}

	/**
	 * Expects exactly four '#'-separated fields. The first field is ignored and the server address
	 * comes from stored parameters instead. For "x#5000#5001#dev1" upload goes to port 5000,
	 * download to port 5001, and voiceDevice becomes "dev1". A non-numeric port throws
	 * NumberFormatException out of this method.
	 */
	private boolean startVoice(String para) {
		String[] paras = para.split("#");
		if (paras.length == 4) {
			voiceServerIp = VideoParaStore.getInstance(getApplicationContext())
					.getString("mServerIP", "");
			uploadPort = Integer.parseInt(paras[1]);
			downloadPort = Integer.parseInt(paras[2]);
			voiceDevice = paras[3];
			AppUtils.getInstance().logDebug("mStartVoiceFun",
					"m_VoiceServer:" + voiceServerIp);
			AppUtils.getInstance().logDebug("mStartVoiceFun",
					"m_UploadPort:" + uploadPort);
			AppUtils.getInstance().logDebug("mStartVoiceFun",
					"m_DownloadPort:" + downloadPort);
			AppUtils.getInstance().logDebug("mStartVoiceFun",
					"m_VoiceDev:" + voiceDevice);
			// Both ports must be positive; otherwise control falls through to the failure reply
			// below.
			if (downloadPort > 0 && uploadPort > 0) {
				// Registration payload for the upload stream: the phone number and the device id,
				// each followed by '#'.
				String str = phoneNum + "#"
						+ DeviceUtils.getInstance().getDeviceId(getApplicationContext())
						+ "#";
				byte[] bytes = MessagePacker.getInstance().buildRawPacket((byte) 0x71, (byte) 7, str);
				byte[] bytesDev = buildVoicePacket(voiceDevice);
				AudioController audioController = AudioController.getInstance();
				int ret = audioController.startAll(voiceServerIp, uploadPort,
						bytes, voiceServerIp, downloadPort, bytesDev,
						new VideoHandler(this), voiceDevice);
				// Success (200) is reported only when startAll returns 1, but the method still
				// returns true for any other result once the ports were valid.
				if (ret == 1) {
					sendCommand(false, (byte) 2, "200#"
							+ voiceDevice, "");
				}
				// Removes the what-10 message posted in onCreate, so that delayed message never
				// arrives once voice has started.
				if (messageHandler != null) {
					messageHandler.removeMessages(10);
				}
				return true;
			}
		}
		// Reached for a wrong field count or a non-positive port; voiceDevice holds whatever it
		// held before (possibly null) when the field count was wrong.
		sendCommand(false, (byte) 2, "201#" + voiceDevice, "");
		return false;
	}

	// 设置拍照分辨率
	@SuppressWarnings("unchecked")
	private boolean selectPictureSize() {
		// Prefers exactly 640x480 and stops scanning when it finds it; otherwise keeps the last
		// supported size whose width is 480 to 1280. For a list of 1600x1200, 1280x960, 800x600
		// and 320x240 the result is 800x600. Returns false when nothing qualifies or the camera is
		// null, and photoWidth/photoHeight then keep their old values.
		boolean flag = false;
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			List list = parameters.getSupportedPictureSizes();
			int i = 0;
			for (i = 0; i < list.size(); i++) {
				if (((Camera.Size) list.get(i)).width == 640
						&& ((Camera.Size) list.get(i)).height == 480) {
					photoWidth = 640;
					photoHeight = 480;
					AppUtils.getInstance().logDebug(
							"m_camera",
							"mSetPhotoPixel : Support  break "
									+ ((Camera.Size) list.get(i)).width
									+ "-"
									+ ((Camera.Size) list.get(i)).height);
					flag = true;
					break;
				} else if (((Camera.Size) list.get(i)).width <= 1280
						&& ((Camera.Size) list.get(i)).width >= 480) {
					photoWidth = ((Camera.Size) list.get(i)).width;
					photoHeight = ((Camera.Size) list.get(i)).height;
					AppUtils.getInstance().logDebug(
							"m_camera",
							"mSetPhotoPixel : Support "
									+ ((Camera.Size) list.get(i)).width
									+ "-"
									+ ((Camera.Size) list.get(i)).height);
					flag = true;
				}
			}
			if (flag) {
				AppUtils.getInstance().logDebug("m_camera",
						"mSetPhotoPixel : Support set:" + photoWidth + "-"
								+ photoHeight);
				// Unlike setPhotoPixels, this does not stop the preview; only the flag is toggled
				// around setParameters.
				previewing = false;
				parameters.setPictureSize(photoWidth, photoHeight);
				camera.setParameters(parameters);
				previewing = true;
			}
		} else {
			AppUtils.getInstance().logDebug("m_camera",
					"mSetPhotoPixel : false");
		}
		return flag;
	}

	/**
	 * Opens the default camera if none is open, and returns false with a toast when that fails. It
	 * then applies the stored preview size, a 20 fps request, JPEG output at quality 80 and, if
	 * flashOn is set, the torch. After that it attaches the preview callback and the surface.
	 * Returns false without starting the preview if the surface cannot be attached.
	 */
	final boolean startCamera() {
		boolean returnValue = false;
		if (camera == null) {
			AppUtils.getInstance().logDebug("Camera", "surfaceCreated");
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				camera = null;
				showToast("手机硬件出现故障，请重启手机解决");
				AppUtils.getInstance().logDebug("VideoUI",
						"surfaceCreated open Error");
				return false;
			}
		}
		if (camera != null) {
			if (previewing) {
				camera.stopPreview();
			}
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(previewWidth, previewHeight);
			parameters.setPreviewFrameRate(20);
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setJpegQuality(80);
			// This reads back the value just put into the parameters object, before setParameters
			// runs, so it is used only for logging.
			int actualFrameRate = parameters.getPreviewFrameRate();
			AppUtils.getInstance().logDebug("Frame",
					actualFrameRate + "");
			if (flashOn) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
			camera.setParameters(parameters);
			// 176x144 marks that no usable picture size exists; handlePhotoCommand then refuses to
			// shoot because it requires photoWidth above 176.
			if (!selectPictureSize()) {
				photoWidth = 176;
				photoHeight = 144;
			}
			camera.setPreviewCallback(frameSender);
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				return false;
			}
			camera.setErrorCallback(this);
			camera.startPreview();
			// Starts one focus pass with no callback.
			camera.autoFocus(null);
			previewing = true;
			returnValue = true;
		}
		return returnValue;
	}

	private void showVoiceNormal() {
		hideVoiceControls();
		voiceText.setText("音频通话正常");
		voiceIcon.setImageResource(R.drawable.voice_on);
	}

	private void showVoiceOff() {
		hideVoiceControls();
		voiceText.setText("停止音频通话");
		voiceIcon.setImageResource(R.drawable.voice_off);
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Only code 102 has an effect: it clears the static recording flag, the same flag
	 * startRealVideo checks before starting a StoreFileThread.
	 */
	public static void handleRecordCode(int recordCode) {
		switch (recordCode) {
		case 102:
			StoreFileThread.recording = false;
			break;
		default:
			break;
		}
	}

	private void hideVoiceViews() {
		voiceText.setVisibility(View.INVISIBLE);
		voiceIcon.setVisibility(View.INVISIBLE);
	}

	private void hideVoiceControls() {
		voiceText.setVisibility(View.INVISIBLE);
		voiceIcon.setVisibility(View.INVISIBLE);
	}

	// 开启实时视频
	private void startRealVideo() {
		// Three outcomes. A finished, idle stream is reconfigured and started on a new thread. A
		// stream that is still running has its socket closed, and success is reported. Any other
		// state reports failure with 201.
		if (!videoStream.isRunning() && videoStream.isFinished()) {
			String ip = VideoParaStore.getInstance(getApplicationContext())
					.getString("mServerIP", "");
			int port = VideoParaStore.getInstance(getApplicationContext()).getInt(
					"mVideoRecPort", 0);
			String phone = VideoParaStore.getInstance(getApplicationContext()).getString(
					"PHONE_NUM", "");
			String device = DeviceUtils.getInstance().getDeviceId(getApplicationContext());
			// The stream header carries the stored phone number and the device id joined by '#',
			// packed with code 6; startVoice packs its audio registration with code 7.
			byte[] header = MessagePacker.getInstance().buildRawPacket((byte) 0x71, (byte) 6, phone + "#"
					+ device);
			videoStream.configure(ip, port, header, new VideoHandler(
					UI_Video.this));
			new Thread(videoStream).start();
			videoRecording = true;
			sendCommand(false, (byte) 21, "200", "");
			AppUtils.getInstance().logDebug("mStartRealVideo", "Start");
			// Local recording also needs a case number, falling back to the stored "str_anjian"
			// value. The file name is the case number, '-', the current time as yyyyMMddHHmmss,
			// then ".h264".
			if (storeVideo) {
				if (caseNumber == null) {
					caseNumber = VideoParaStore.getInstance(getApplicationContext())
							.getString("str_anjian", "");
				}
				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String fileName = caseNumber + "-"
						+ formatter.format(new Date()) + ".h264";
				// caseNumber can be set from handler payloads (cases 37 and 38), so the name is
				// checked for a directory part before it becomes a path. A rejected name is
				// handled the same way as a missing SD card.
				String filePath = isPlainFileName(fileName) ? AppUtils
						.getInstance().getBillFilePath(fileName) : null;
				if (filePath == null) {
					storeVideo = false;
					showToast("视频存储失败，无SD卡");
				} else {
					// The static flag keeps this block from starting a second StoreFileThread
					// while one is marked as recording.
					if (!StoreFileThread.recording) {
						StoreFileThread.recording = true;
						new Thread(new StoreFileThread(filePath)).start();
					}
				}
			}
		} else if (videoStream.isRunning() && !videoStream.isFinished()) {
			videoStream.closeSocket();
			AppUtils.getInstance().logDebug("mStartRealVideo",
					"Start RealVideo Existed");
			sendCommand(false, (byte) 21, "200", "");
		} else {
			AppUtils.getInstance().logDebug("mStartRealVideo",
					"Start RealVideo failed ");
			sendCommand(false, (byte) 21, "201", "");
		}
	}

	/**
	 * Rotates about the view's centre over 600 ms; the animation is also kept in the
	 * rotateAnimation field.
	 */
	protected final Animation createRotateAnimation(float startAngle,
			float endAngle) {
		rotateAnimation = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(600);
		rotateAnimation.setAnimationListener(new FillAfterAnimationListener(
				this));
		return rotateAnimation;
	}

	// 通过长连接发送命令
	protected final Boolean sendCommand(Boolean showToast, byte cmdcode,
			String extraData, String errorMsg) {
		// Returns true only when the packet was written and flushed. Each call wraps the shared
		// socket's output in a new DataOutputStream and closes nothing, so the socket stays open.
		// A null socket or an IOException returns false, and errorMsg is shown only when showToast
		// is true.
		Boolean result = false;
		Socket socket = mSingleApp.getSocket();
		if (socket != null) {
			try {
				DataOutputStream dos = new DataOutputStream(
						socket.getOutputStream());
				byte[] packet = mSingleApp.buildPacket(cmdcode, extraData);
				dos.write(packet);
				AppUtils.getInstance().logDebug("mSendData",
						"Send Sucess: " + cmdcode + ":" + extraData);
				dos.flush();
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				if (showToast) {
					showToast(errorMsg);
				}
				AppUtils.getInstance().logDebug("mSendData",
						"Send failed: " + cmdcode + ":" + extraData);
				result = false;
			}
		} else {
			AppUtils.getInstance().logDebug("mSendData",
					"socket is null : " + cmdcode + ":" + extraData);
			if (showToast) {
				showToast(errorMsg);
			}
			result = false;
		}
		return result;
	}

	// 设备运行状态显示
	public final void setIconStep(int step) {
		// Steps 1-4 choose an arrow, reset the blink count and post step 5. Step 5 shows only that
		// arrow and schedules step 6 after 800 ms. Step 6 hides all four arrows and schedules step
		// 5 after 400 ms until five blinks are done, so one run lasts about 6 s. Step 7 is
		// unrelated to the arrows and clears photoBusy.
		switch (step) {
		case 1:
			iconStep = 1;
			iconCycle = 0;
			// Posts arg1 11 with arg2 5, the same form sendIconStepDelayed uses.
			sendMessage(11, 5);
			break;
		case 2:
			iconStep = 2;
			iconCycle = 0;
			sendMessage(11, 5);
			break;
		case 3:
			iconStep = 3;
			iconCycle = 0;
			sendMessage(11, 5);
			break;
		case 4:
			iconStep = 4;
			iconCycle = 0;
			sendMessage(11, 5);
			break;
		case 5:
			// Copied before the arrows are hidden so the inner switch can use it; an iconStep
			// outside 1-4 leaves all arrows hidden.
			int arrow = iconStep;
			iconUp.setVisibility(View.GONE);
			iconDown.setVisibility(View.GONE);
			iconLeft.setVisibility(View.GONE);
			iconRight.setVisibility(View.GONE);
			switch (arrow) {
			case 1:
				iconUp.setVisibility(View.VISIBLE);
				break;
			case 2:
				iconDown.setVisibility(View.VISIBLE);
				break;
			case 3:
				iconLeft.setVisibility(View.VISIBLE);
				break;
			case 4:
				iconRight.setVisibility(View.VISIBLE);
				break;
			}
			sendIconStepDelayed(6, 800);
			break;
		case 6:
			iconUp.setVisibility(View.GONE);
			iconDown.setVisibility(View.GONE);
			iconLeft.setVisibility(View.GONE);
			iconRight.setVisibility(View.GONE);
			// iconCycle counts hides: after the fifth hide it equals 5 and no further step is
			// posted.
			iconCycle++;
			if (iconCycle < 5) {
				sendIconStepDelayed(5, 400);
			}
			break;
		case 7:
			photoBusy = false;
			break;
		}
	}

	/**
	 * Posts immediately with what 0; onDestroy's removeMessages(0) cancels any such message still
	 * queued.
	 */
	public final void sendMessage(int cmd, int para) {
		Message message = new Message();
		message.arg1 = cmd;
		message.arg2 = para;
		messageHandler.sendMessage(message);
	}

	/**
	 * Always posts with arg1 11, so the handler routes it back to setIconStep with the given
	 * step.
	 */
	public final void sendIconStepDelayed(int step, long delay) {
		Message message = new Message();
		message.arg1 = 11;
		message.arg2 = step;
		messageHandler.sendMessageDelayed(message, delay);
	}

	/**
	 * Dispatches UI events by code. object carries a payload only for the cases that cast it: a
	 * String for 13, 36, 37 and 38, and a Bitmap for 32.
	 */
	final void handleUiMessage(int cmd, Object object) {
		switch (cmd) {
		case 1:
			hideRecFlag();
			showToast("登录不成功，请查看网络是否正常！");
			break;
		case 2:
			showToast("登录不成功，网络异常");
			break;
		case 3:
			showToast("登录不成功，网络异常");
			break;
		case 4:
			showToast("验证失败");
			break;
		case 5:
			// Any dialog already shown is dismissed first, so only one login progress dialog
			// exists.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(UI_Video.this, "登录", "连接服务器……");
			break;
		case 6:
			progressDialog.dismiss();
			progressDialog = null;
			break;
		case 7:
			hideRecFlag();
			showToast("停止录制");
			break;
		case 8:
			showToast("网络异常");
			break;
		case 10:
			showToast("高清照片上传成功！");
			break;
		case 11:
			showToast("网络异常，声音已断开");
			break;
		case 13:
			AppUtils.getInstance().logDebug("voice", (String) object);
			// On success the waiting sound is stopped and released, the info text is cleared and
			// the voice icon is switched on; on failure startVoice has already sent the 201 reply.
			if (startVoice((String) object)) {
				voiceState = 1;
				routeBluetoothAudio();
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				infoText.setText("");
				voiceIcon.setBackgroundResource(R.drawable.voice_on);
				showToast("语音已启动");
			}
			break;
		case 14:
			showToast("高清拍照失败，不支持该分辨率，请选择其它分辨率");
			break;
		case 16:
			showToast("高清照片上传失败");
			break;
		case 17:
			showToast("高清发送");
			break;
		case 18:
			showToast("高清发送结束");
			break;
		case 23:
			hideRecFlag();
			break;
		case 22:
			recFlagText.setVisibility(View.INVISIBLE);
			break;
		case 20:
			hideVoiceViews();
			break;
		case 19:
			if (voiceState == 1) {
				showVoiceNormal();
			} else {
				showVoiceOff();
			}
			break;
		case 24:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			infoText.setText("");
			break;
		case 26:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			infoText.setText("后台繁忙，调度失败！");
			showToast("后台繁忙，调度失败！");
			break;
		case 25: {
			AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
			alertDialogBuilder.setMessage("网络异常,请检查手机网络");
			alertDialogBuilder.setTitle("提示");
			// 按下"确定"按钮
			alertDialogBuilder.setPositiveButton("确定",
					new CameraReleaseDialogListener(this));
			alertDialogBuilder.create().show();
			break;
		}
		case 27:
			showToast("离线文件上传失败，请重新上传!");
			break;
		case 28:
			showToast("离线文件上传成功，请等待审核!");
			break;
		case 29:
			showToast("SD卡不存在，文件存储失败!");
			break;
		case 30:
			showToast("高清文件读写失败");
			break;
		case 33:
			reviewImage.setVisibility(View.INVISIBLE);
			break;
		case 34: {
			if (reviewVisible) {
				reviewImage.setVisibility(View.VISIBLE);
			}
			ViewGroup.LayoutParams layoutParams = reviewImage
					.getLayoutParams();
			// The thumbnail is sized to a third of the screen. On a 1280x720 screen it is 416x250,
			// with a top margin of 720 - 250 = 470 that places it at the bottom edge.
			layoutParams.width = screenWidth / 3 - 10;
			layoutParams.height = screenHeight / 3 + 10;
			reviewImage.setLayoutParams(layoutParams);
			FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) reviewImage
					.getLayoutParams();
			frameParams.setMargins(0, screenHeight - layoutParams.height,
					layoutParams.width, screenHeight);
			reviewImage.setLayoutParams(frameParams);
			reviewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		}
		case 31: {
			ViewGroup.LayoutParams layoutParams = reviewImage
					.getLayoutParams();
			// Full-screen review; 10 s later a delayed message is posted whose arg2 is 34, the
			// thumbnail case above.
			layoutParams.width = screenWidth;
			layoutParams.height = screenHeight;
			reviewImage.setLayoutParams(layoutParams);
			reviewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			reviewImage.setVisibility(View.VISIBLE);
			Message message = new Message();
			message.arg1 = 8;
			message.arg2 = 34;
			messageHandler.sendMessageDelayed(message, 10000);
			break;
		}
		case 32:
			// Only replaces the bitmap; cases 31, 33 and 34 control visibility.
			Bitmap bitmap = (Bitmap) object;
			reviewImage.setImageBitmap(bitmap);
			break;
		case 36:
			// Stops audio and reports 200 with the payload string appended after '#'.
			AudioController.getInstance().stop();
			sendCommand(false, (byte) 23, "200#"
					+ (String) object, "");
			break;
		case 35: {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Reported with command 25. When the send fails, the same 8/35 pair that onCreate
			// posts is posted again after 500 ms.
			String deviceId = tm.getDeviceId();
			if (!sendCommand(false, (byte) 25, deviceId, "")) {
				sendDelayed(messageHandler, 8, 35, 500);
			}
			break;
		}
		case 37: {
			String fileName = null;
			// For "C9#note#x" the case number becomes "C9", "note#x" is stored under key "C9", and
			// an empty file C9.txt is created unless vipFlag is set. A message without any '#' is
			// used whole as the file name.
			String message = (String) object;
			if (message.contains("#")) {
				int firstHash = message.indexOf("#");
				int secondHash = message.indexOf("#", firstHash + 1);
				// Requires at least two '#'. With only one, secondHash is -1 and nothing is stored.
				if (secondHash > firstHash) {
					String caseNo = message.substring(0, firstHash);
					caseNumber = caseNo;
					AppUtils.getInstance().setPrefString(getApplicationContext(),
							"str_anjian", caseNumber);
					String text = message.substring(firstHash + 1);
					if (!vipFlag && isPlainFileName(caseNo + ".txt")) {
						fileName = AppUtils.getInstance().getBillFilePath(
								caseNo + ".txt");
					}
					AppUtils.getInstance().setPrefString(UI_Video.this,
							caseNo, text);
				}
			} else {
				if (!vipFlag && isPlainFileName(message + ".txt")) {
					fileName = AppUtils.getInstance().getBillFilePath(
							message + ".txt");
				}
			}

			// createNewFile leaves an existing file untouched; an IOException is only printed.
			if (fileName != null) {
				File fieldFile = new File(fileName);
				try {
					fieldFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case 38: {
			String status = (String) object;
			// Fields are '#'-separated. Field 0 is the device code and field 2 the case number,
			// and everything after the third '#' is stored under the case number. For
			// "D1#CMCASENO#C9#Name", deviceCode is "D1", caseNumber is "C9", and "Name" is saved
			// under key "C9".
			if (status.contains("CMCASENO")) {
				int firstHash = status.indexOf("#");
				int secondHash = status.indexOf("#", firstHash + 1);
				int thirdHash = status.indexOf("#", secondHash + 1);
				// The secondHash >= 0 test is needed because, with only one '#', indexOf would
				// search from 0 and return firstHash again as thirdHash.
				if (thirdHash > secondHash && secondHash >= 0) {
					caseNumber = status.substring(secondHash + 1, thirdHash);
					AppUtils.getInstance().setPrefString(getApplicationContext(),
							"str_anjian", caseNumber);
					if (thirdHash > 0) {
						String name = status.substring(thirdHash + 1);
						AppUtils.getInstance().setPrefString(UI_Video.this,
								caseNumber, name);// 存入SharedPreference
					}
				}
				// An empty first field (firstHash 0) or no '#' at all leaves deviceCode unchanged.
				if (firstHash > 0) {
					deviceCode = status.substring(0, firstHash);
					AppUtils.getInstance().setPrefString(getApplicationContext(),
							"str_shebei", deviceCode);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Handles a relayed request of the form "id#startvideoup" or "id#startaudioup". The video
	 * request restarts the stream and the audio request closes all audio. Both echo "id#...run"
	 * back in a frame with the same cmd. A message without a second field throws
	 * ArrayIndexOutOfBoundsException, which the catch logs. Null or empty input returns at once.
	 */
	public final void handleTransferMessage(int cmd, String message) {
		if (message == null || message.isEmpty()) {
			return;
		}
		String[] paras = message.split("#");
		try {
			if ("startvideoup".equals(paras[1])) {
				videoStream.closeSocket();
				startRealVideo();
				DeviceMessage deviceMessage = DeviceMessage.getInstance();
				byte[] bytes = deviceMessage.buildFrame((byte) cmd, paras[0] + "#"
						+ "startvideouprun");
				deviceMessage.sendBytes(bytes);
				AppUtils.getInstance().logDebug("mParaTranferMsgByDev",
						"startvideoup");
			} else if ("startaudioup".equals(paras[1])) {
				AudioController.getInstance().closeAll();
				byte[] bytes = DeviceMessage.getInstance().buildFrame((byte) cmd,
						paras[0] + "#" + "startaudiouprun");
				DeviceMessage.getInstance().sendBytes(bytes);
				AppUtils.getInstance().logDebug("mParaTranferMsgByDev",
						"startaudioup");
			}
		} catch (IndexOutOfBoundsException e) {
			AppUtils.getInstance().logDebug("mParaTranferMsgByDev", "" + e.toString());
		}
	}

	/**
	 * Moves the view horizontally by offset pixels over 800 ms with an overshoot; fillAfter keeps
	 * it drawn at the end position.
	 */
	public final void slideView(View view, float offset) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, offset,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(800);
		animation.setFillBefore(false);
		animation.setFillAfter(true);
		animation.setAnimationListener(new LayoutAnimationListener(this, view));
		view.startAnimation(animation);
	}

	public final void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
		return;
	}

	/**
	 * Shows at most one alert at a time: while the previous alert is still visible, a new request
	 * is dropped, not queued.
	 */
	public final void showDialog(String title, String message) {
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				return;
			}
			alertDialog = null;
		}
		AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setPositiveButton("确定",
				new VideoExitConfirmListener(this));
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Returns true if either GPS or network location is on; otherwise it shows a toast, opens the
	 * system location settings and returns false.
	 */
	public final boolean checkLocationEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS和网络定位是否开启，如果都没有开启则提示开启
		if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && 
            !locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			Toast.makeText(UI_Video.this, "使用本软件前，请先开启GPS模块！",
					Toast.LENGTH_SHORT).show();
			// 转入GPS开启页面
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			return false;
		}
		return true;
	}

	@SuppressLint("NewApi")
	public final boolean setFlashMode(boolean turnOn) {
		boolean result = false;
		AppUtils.getInstance().logDebug("m_camera",
				"mSetLightFlashMode : start");
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			if (turnOn) {
				AppUtils.getInstance().logDebug("m_camera",
						"mSetLightFlashMode : flash on");
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				lightButton.setBackgroundResource(R.drawable.flashclose);
			} else {
				AppUtils.getInstance().logDebug("m_camera",
						"mSetLightFlashMode : flash off");
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				lightButton.setBackgroundResource(R.drawable.flashopen);
			}
			try {
				AppUtils.getInstance().logDebug("m_camera",
						"mSetLightFlashMode : mode:" + turnOn);
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				AppUtils.getInstance().logDebug("m_camera",
						"mSetLightFlashMode : return error");
				return result;
			}
			AppUtils.getInstance().logDebug("m_camera",
					"mSetLightFlashMode :return true");
			result = true;
		} else {
			AppUtils.getInstance().logDebug("m_camera",
					"mSetLightFlashMode : return false");
		}
		return result;
	}

	/**
	 * Handles remote video commands by code, and most cases reply over command 13 with a fixed
	 * acknowledgement string. Cases 2-9 set frameRate from 15 down to 1 in steps of 2. Cases 10-12
	 * change the preview size unless a photo is in progress, with no reply. Cases 13-15 set
	 * jpegQuality. Cases 16-17 switch the torch and report success or refusal.
	 */
	final void handleVideoCommand(int flag) {
		switch (flag) {
		case 0:
			videoRecording = true;
			recFlagText.setText("视频录制中……");
			sendCommand(false, (byte) 13, "MCVS0OK1$", "");
			AppUtils.getInstance().logDebug("mParaParSe", "启动视频");
			break;
		case 1:
			recFlagText.setText("停止录制");
			sendCommand(false, (byte) 13, "MCVS1OK1$", "");
			AppUtils.getInstance().logDebug("mParaParSe", "关闭视频");
			videoRecording = false;
			break;
		case 2:
			sendCommand(false, (byte) 13, "MCVF0OK1$", "");
			frameRate = 15;
			AppUtils.getInstance().logDebug("mParaParSe", "设置帧率F0");
			break;
		case 3:
			AppUtils.getInstance().logDebug("mParaParSe", "设置帧率F1");
			sendCommand(false, (byte) 13, "MCVF1OK1$", "");
			frameRate = 13;
			break;
		case 4:
			AppUtils.getInstance().logDebug("mParaParSe", "设置帧率F2");
			sendCommand(false, (byte) 13, "MCVF2OK1$", "");
			frameRate = 11;
			break;
		case 5:
			AppUtils.getInstance().logDebug("mParaParSe", "设置帧率F3");
			sendCommand(false, (byte) 13, "MCVF3OK1$", "");
			frameRate = 9;
			break;
		case 6:
			AppUtils.getInstance().logDebug("mParaParSe", "设置帧率F4");
			sendCommand(false, (byte) 13, "MCVF4OK1$", "");
			frameRate = 7;
			break;
		case 7:
			AppUtils.getInstance().logDebug("mParaParSe", "设置帧率F5");
			sendCommand(false, (byte) 13, "MCVF5OK1$", "");
			frameRate = 5;
			break;
		case 8:
			AppUtils.getInstance().logDebug("mParaParSe", "设置帧率F6");
			sendCommand(false, (byte) 13, "MCVF6OK1$", "");
			frameRate = 3;
			break;
		case 9:
			AppUtils.getInstance().logDebug("mParaParSe", "设置帧率F7");
			sendCommand(false, (byte) 13, "MCVF7OK1$", "");
			frameRate = 1;
			break;
		case 10:
			AppUtils.getInstance().logDebug("mParaParSe", "设置分辨率176*144");
			// Skipped while photoBusy because setVideoPixels stops and restarts the preview.
			if (!photoBusy) {
				setVideoPixels(176, 144);
			}
			break;
		case 11:
			AppUtils.getInstance().logDebug("mParaParSe", "设置分辨率320*240");
			if (!photoBusy) {
				setVideoPixels(320, 240);
			}
			break;
		case 12:
			AppUtils.getInstance().logDebug("mParaParSe", "设置分辨率640*480");
			if (!photoBusy) {
				setVideoPixels(640, 480);
			}
			break;
		case 13:
			jpegQuality = 75;
			break;
		case 14:
			jpegQuality = 60;
			break;
		case 15:
			jpegQuality = 50;
			break;
		case 16:
			// Refused while a photo is in progress, since setFlashMode rewrites the camera
			// parameters.
			if (photoBusy) {
				sendCommand(false, (byte) 13, "MCVL0NG1$", "");
			} else {
				if (setFlashMode(true)) {
					flashOn = true;
					sendCommand(false, (byte) 13, "MCVL0OK1$", "");
				} else {
					sendCommand(false, (byte) 13, "MCVL0NG1$", "");
				}
			}
			break;
		case 17:
			if (photoBusy) {
				sendCommand(false, (byte) 13, "MCVL1NG1$", "");
			} else {
				if (setFlashMode(false)) {
					flashOn = false;
					sendCommand(false, (byte) 13, "MCVL1OK1$", "");
				} else {
					sendCommand(false, (byte) 13, "MCVL1NG1$", "");
				}
			}
			break;
		case 21:
			startRealVideo();
			AppUtils.getInstance().logDebug("Video", "Start");
			break;
		case 22:
			AppUtils.getInstance().logDebug("Video", "Stop");
			// Stop order: the local recording flag is cleared first, then 200 is reported, then
			// the stream thread is told to stop.
			StoreFileThread.recording = false;
			AppUtils.getInstance().logDebug("Video", "Stop");
			sendCommand(false, (byte) 22, "200", "");
			videoStream.stopRunning();
			videoRecording = false;
			break;
		case 23:
			recFlagText.setText("视频连接中……");
			break;
		case 24:
			recFlagText.setText("视频通话中……");
			break;
		}
	}

	/**
	 * Scans a server status text for the two status tags. Video and audio are handled
	 * independently, so one response can start both. Any exception while parsing or starting audio
	 * sends 201 with the current voiceDevice and shows a failure toast.
	 */
	public final void handleServerResponse(String status) {
		if (status == null) {
			return;
		}
		AppUtils.getInstance().logDebug("mResumePhone", status);
		if (status.contains("<VideoStatus>200</VideoStatus>")) {
			startRealVideo();
			AppUtils.getInstance().logDebug("mResumePhone", "mStartRealVideo");
		}
		if (status.contains("<AudioStatus>200</AudioStatus>")) {
			try {
				new AudioConfigParser();
				AudioConfig audioConfig = AudioConfigParser.parse(status);
				// The port and device strings are passed on as parsed; startVoice converts the
				// ports and rejects non-positive ones.
				String upPort = audioConfig.getAudioUpPort();
				String downPort = audioConfig.getAudioDownPort();
				String audioDevice = audioConfig.getAudioDevHard();
				String serverIp = VideoParaStore.getInstance(getApplicationContext()).getString(
						"mServerIP", "");
				// Builds the four-field string startVoice expects. The server address fills the
				// unused first field. This mapping must match AudioConfigParser's field order.
				if (startVoice(serverIp + "#" + upPort + "#" + downPort + "#"
						+ audioDevice)) {
					routeBluetoothAudio();
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					infoText.setText("");
					voiceIcon.setBackgroundResource(R.drawable.voice_on);
					showToast("语音已启动");
				}
				AppUtils.getInstance().logDebug("mResumePhone",
						"mStartRealAudio");
			} catch (Exception e) {
				e.printStackTrace();
				sendCommand(false, (byte) 2, "201#" + voiceDevice, "");
				showToast("语音启动失败");
			}
		}
	}

	/**
	 * The back button always lands here; confirming goes to VideoLogoutDialogListener and
	 * cancelling to VideoDismissDialogListener.
	 */
	@SuppressLint("NewApi")
    public final void showExitDialog() {
		AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
		alertDialogBuilder.setMessage("当前正在理赔，是否确认退出？");
		alertDialogBuilder.setTitle("提示");
		alertDialogBuilder.setPositiveButton("确定",
				new VideoLogoutDialogListener(this));
		alertDialogBuilder.setNegativeButton("取消",
				new VideoDismissDialogListener(this));
		alertDialogBuilder.create().show();
	}

	/**
	 * Cases 0 and 1 record the voice state (1 normal, 2 stopped), update the indicator and
	 * acknowledge over command 13; the other cases only change views or show a toast.
	 */
	final void handleVoiceCommand(int flag) {
		switch (flag) {
		case 0:
			voiceState = 1;
			showVoiceNormal();
			sendCommand(false, (byte) 13, "MCTS0OK1$", "");
			break;
		case 1:
			voiceState = 2;
			showVoiceOff();
			sendCommand(false, (byte) 13, "MCTS1OK1$", "");
			break;
		case 2:
			showToast("调度失败！");
			break;
		case 5:
			hideVoiceControls();
			break;
		case 6:
			hideVoiceViews();
			break;
		case 7:
			voiceText.setText("语音连接中……");
			break;
		case 8:
			voiceText.setText("语音通话中……");
			break;
		}
	}

	/**
	 * Case 0 takes a picture, and cases 1-3 switch the photo size to 640x480, 800x600 or 1024x768.
	 * While photoBusy is set, every request is refused with an NG reply.
	 */
	final void handlePhotoCommand(int flag) {
		switch (flag) {
		case 0:
			if (photoBusy) {
				sendCommand(false, (byte) 13, "MCPS0NG1$", "");
			} else {
				// A photo needs a running preview and a width above 176; 176 is the value
				// startCamera uses to mark that no usable picture size exists.
				if (photoWidth > 176 && previewing) {
					photoBusy = true;
					sendCommand(false, (byte) 13, "MCPS0OK1$", "");
					AppUtils.getInstance().logDebug("m_camera",
							"mTakePhotoClickListener Start");
					Parameters parameters = camera.getParameters();
					String focusMode = parameters.getFocusMode();
					AppUtils.getInstance().logDebug("m_camera",
							"strFocusMode: " + focusMode);
					// The frame callback is detached before capture, so no preview frames reach it
					// during the shot.
					camera.setPreviewCallback(null);
					// In auto or macro focus mode the picture is taken only after a fresh focus
					// pass through focusCallback; other modes shoot at once. photoBusy stays set
					// until setIconStep(7).
					if (!(focusMode.equals(Parameters.FOCUS_MODE_AUTO)
							|| focusMode.equals(Parameters.FOCUS_MODE_MACRO))) {
						camera.takePicture(null, null, photoCallback);
					} else {
						camera.cancelAutoFocus();
						focusPending = true;
						AppUtils.getInstance().logDebug("m_camera",
								"mTakePhotoClickListener Start");
						camera.autoFocus(focusCallback);
					}
				} else {
					sendCommand(false, (byte) 13, "MCPS0NG1$", "");
					showToast("拍照启动失败，不支持该分辨率");
				}
			}
			break;
		case 1:
			if (photoBusy) {
				sendCommand(false, (byte) 13, "MCPR2NG1$", "");
			} else {
				if (setPhotoPixels(640, 480)) {
					sendCommand(false, (byte) 13, "MCPR2OK1$", "");
					photoWidth = 640;
					photoHeight = 480;
				} else {
					sendCommand(false, (byte) 13, "MCPR2NG1$", "");
				}
			}
			break;
		case 2:
			if (photoBusy) {
				sendCommand(false, (byte) 13, "MCPR3NG1$", "");
			} else {
				if (setPhotoPixels(800, 600)) {
					sendCommand(false, (byte) 13, "MCPR3OK1$", "");
					photoWidth = 800;
					photoHeight = 600;
				} else {
					sendCommand(false, (byte) 13, "MCPR3NG1$", "");
				}
			}
			break;
		case 3:
			if (photoBusy) {
				sendCommand(false, (byte) 13, "MCPR4NG1$", "");
			} else {
				if (setPhotoPixels(1024, 768)) {
					sendCommand(false, (byte) 13, "MCPR4OK1$", "");
					photoWidth = 1024;
					photoHeight = 768;
				} else {
					sendCommand(false, (byte) 13, "MCPR4NG1$", "");
				}
			}
			break;
		}
	}

	/**
	 * Only codes 0 and 3 send a reply; every other code is ignored.
	 */
	final void handleBillCommand(int flag) {
		switch (flag) {
		case 0:
			sendCommand(false, (byte) 13, "MCBS0OK1$", "");
			break;
		case 3:
			sendCommand(false, (byte) 13, "MCBT2NG1$", "");
			break;
		}
	}

	final void handleInfoCommand(int flag) {
		switch (flag) {
		case 0:
			infoText.setText(infoString);
			break;
		}
	}

	/**
	 * Case 0 disables the photo button and case 1 re-enables it, each acknowledged over command
	 * 13.
	 */
	final void handleVideoPhotoButton(int flag) {
		switch (flag) {
		case 0:
			videoPhotoButton.setEnabled(false);
			sendCommand(false, (byte) 13, "MCOS0OK1$", "");
			break;
		case 1:
			videoPhotoButton.setEnabled(true);
			sendCommand(false, (byte) 13, "MCOS1OK1$", "");
			break;
		}
	}

	// 按设定帧率对预览帧抽样，返回当前帧是否发送
	public final boolean shouldSendFrame(int frameSpeed) {
		// Keeps about frameSpeed out of every 20 preview frames, using a repeating pattern for
		// each rate. Rates of 20 or more send every frame, and rates of 1 or less are treated as
		// 1. Examples: 5 keeps 1 of each 4 frames (5 per 20); 12 and 13 drop counters 1 and 3 of
		// each 5 (12 per 20); 6 and 7 keep counters 2, 6 and 9 of each 10 (6 per 20).
		final int maxFrameRate = 20;
		if (frameSpeed < maxFrameRate) {
			if (frameSpeed <= 1) {
				frameSpeed = 1;
			}
			switch (frameSpeed) {
			// 19 drops one frame in 20.
			case maxFrameRate - 1:
				sampleCounter = (sampleCounter + 1) % 20;
				if (sampleCounter == 0) {
					return false;
				}
				break;
			case maxFrameRate - 2:
				sampleCounter = (sampleCounter + 1) % 10;
				if (sampleCounter == 0) {
					return false;
				}
				break;
			// 17 drops one frame in 7, about 17.1 per 20.
			case maxFrameRate - 3:
				sampleCounter = (sampleCounter + 1) % 7;
				if (sampleCounter == 0) {
					return false;
				}
				break;
			case maxFrameRate - 4:
				sampleCounter = (sampleCounter + 1) % 5;
				if (sampleCounter == 0) {
					return false;
				}
				break;
			case maxFrameRate - 5:
			case maxFrameRate - 6:
				sampleCounter = (sampleCounter + 1) % 4;
				if (sampleCounter == 0) {
					return false;
				}
				break;
			case maxFrameRate - 7:
			case maxFrameRate - 8:
				sampleCounter = (sampleCounter + 1) % 5;
				if (sampleCounter == 1 || sampleCounter == 3) {
					return false;
				}
				break;
			// 11 and 10 both send every second frame, 10 per 20.
			case maxFrameRate - 9:
			case maxFrameRate - 10:
				sampleCounter = (sampleCounter + 1) % 2;
				if (sampleCounter == 0) {
					return false;
				}
				break;
			case maxFrameRate - 11:
			case maxFrameRate - 12:
				sampleCounter = (sampleCounter + 1) % 5;
				if (sampleCounter != 1 && sampleCounter != 3) {
					return false;
				}
				break;
			// 7 and 6 keep 3 frames of each 10, 6 per 20.
			case maxFrameRate - 13:
			case maxFrameRate - 14:
				sampleCounter = (sampleCounter + 1) % 10;
				if (sampleCounter != 2 && sampleCounter != 6
						&& sampleCounter != 9) {
					return false;
				}
				break;
			case maxFrameRate - 15:
				sampleCounter = (sampleCounter + 1) % 4;
				if (sampleCounter != 0) {
					return false;
				}
				break;
			case maxFrameRate - 16:
				sampleCounter = (sampleCounter + 1) % 5;
				if (sampleCounter != 0) {
					return false;
				}
				break;
			// 3 and 2 keep one frame in 10 (2 per 20); 1 keeps one frame in 20.
			case maxFrameRate - 17:
			case maxFrameRate - 18:
				sampleCounter = (sampleCounter + 1) % 10;
				if (sampleCounter != 0) {
					return false;
				}
				break;
			case maxFrameRate - 19:
				sampleCounter = (sampleCounter + 1) % 20;
				if (sampleCounter != 0) {
					return false;
				}
				break;
			default:
				return false;
			}
		}
		return true;
	}

	/**
	 * Code 3 shows the progress bar and code 4 hides it, when a bar exists.
	 */
	public final void showProgress(int flag) {
		switch (flag) {
		case 3:
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Runs all setup only when the configuration is already landscape. It reads the stored camera
	 * and quality settings and binds views and listeners. It starts the socket threads once per
	 * process, starts location updates and posts the startup messages.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_video);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent intent = getIntent();
			vipFlag = intent.getBooleanExtra("vip_flag", false);
			phoneNum = AppUtils.getInstance().getPrefString(getApplicationContext(), "PHONE_NUM", "");
			iconUp = (ImageView) findViewById(R.id.imageView_icon_up);
			iconDown = (ImageView) findViewById(R.id.imageView_icon_down);
			iconLeft = (ImageView) findViewById(R.id.imageView_icon_left);
			iconRight = (ImageView) findViewById(R.id.imageView_icon_right);
			// Stored settings and their defaults: send rate 5, preview request 20 fps, video size
			// index 1 (320x240), quality index 2 (JPEG 60), photo size index 2 (640x480).
			frameRate = AppUtils.getInstance().getPrefInt(UI_Video.this, "framenum",
					5);
			previewFrameRate = AppUtils.getInstance().getPrefInt(UI_Video.this,
					"hframenum", 20);
			int videoPixels = AppUtils.getInstance()
					.getPrefInt(UI_Video.this, "pixel", 1);
			int videoQuality = AppUtils.getInstance().getPrefInt(UI_Video.this,
					"quality", 2);
			int photoPixels = AppUtils.getInstance().getPrefInt(UI_Video.this,
					"Photopixel", 2);
			flashOn = AppUtils.getInstance().getPrefBoolean(UI_Video.this,
					"light", false);
			switch (videoPixels) {
			case 0:
				previewWidth = 640;
				previewHeight = 480;
				break;
			case 1:
				previewWidth = 320;
				previewHeight = 240;
				break;
			case 2:
				previewWidth = 176;
				previewHeight = 144;
				break;
			default:
				previewWidth = 176;
				previewHeight = 144;
				break;
			}
			switch (photoPixels) {
			case 0:
				photoWidth = 1024;
				photoHeight = 768;
				break;
			case 1:
				photoWidth = 800;
				photoHeight = 600;
				break;
			case 2:
				photoWidth = 640;
				photoHeight = 480;
				break;
			default:
				photoWidth = 640;
				photoHeight = 480;
				break;
			}
			switch (videoQuality) {
			case 0:
				jpegQuality = 85;
				break;
			case 1:
				jpegQuality = 70;
				break;
			case 2:
				jpegQuality = 60;
				break;
			default:
				jpegQuality = 60;
				break;
			}
			// 获取屏幕分辨率
			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			reviewImage = (ImageView) findViewById(R.id.imgview_review);
			ViewGroup.LayoutParams layoutParams = reviewImage
					.getLayoutParams();
			// Same thumbnail size rule as handler case 34: a third of the screen width minus 10,
			// by a third of the height plus 10.
			layoutParams.width = screenWidth / 3 - 10;
			layoutParams.height = screenHeight / 3 + 10;
			reviewImage.setLayoutParams(layoutParams);
			reviewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			reviewImage.setOnTouchListener(new ReviewTouchListener(this));// 预览点击监听
			infoText = (TextView) findViewById(R.id.txt_info);
			videoPhotoButton = (ImageButton) findViewById(R.id.m_btn_VideoPhoto);
			lightButton = (ImageButton) findViewById(R.id.imageButton_light);
			fileButton = (ImageButton) findViewById(R.id.m_btn_file);
			homeButton = (ImageButton) findViewById(R.id.m_btn_home);
			guideImage = (ImageView) findViewById(R.id.m_image_guide);
			animButton = (ImageButton) findViewById(R.id.m_btn_anim);
			listView = (BounceListView) findViewById(R.id.listView);
			listView.setAdapter(new IconGridAdapter(this));
			listView.setDivider(null);
			listView.setOnItemClickListener(new GuideItemClickListener(this));
			listView.setSelection(13);
			surfaceView = (SurfaceView) findViewById(R.id.videoView);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			videoPhotoButton.setOnClickListener(new PhotoButtonListener(this));
			lightButton.setOnClickListener(new FlashButtonListener(this));
			fileButton.setOnClickListener(new FileButtonListener(
					UI_Video.this));
			homeButton.setOnClickListener(new HomeButtonListener(this));
			animButton.setOnClickListener(new PanelToggleListener(this));
			voiceIcon = (ImageView) findViewById(R.id.imageView_VoiceFlag);
			recFlagText = (TextView) findViewById(R.id.textView_RecFlag);
			voiceText = (TextView) findViewById(R.id.textView_VoiceFlag);
			gallery = (mPhotoGallery) findViewById(R.id.gallery);
			gallery.setVerticalFadingEdgeEnabled(false);
			gallery.setHorizontalFadingEdgeEnabled(false);
			// A stored device code of "test", in any letter case, skips the looping wait sound and
			// uses "test" as the voice device.
			if (AppUtils.getInstance().getPrefString(getApplicationContext(), "str_shebei", "")
					.equalsIgnoreCase("test")) {
				infoText.setText("");
				voiceDevice = "test";
			} else {
				if (mediaPlayer == null) {
					AppUtils.getInstance().logDebug("InitUI", "Start Mediaplayer");
					mediaPlayer = MediaPlayer.create(this, R.raw.wait);
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
				}
			}

			String imei = DeviceUtils.getInstance().getDeviceId(getApplicationContext());
			SharedPreferences sharedPreferences = getSharedPreferences("VideoPara",
					android.content.Context.MODE_PRIVATE);
			// Read from "VideoPara" under mServerIP and mMSGSendPort; onResume uses mMSGServerIP
			// for its call thread instead.
			String ip = sharedPreferences.getString("mServerIP", "");
			int port = sharedPreferences.getInt("mMSGSendPort", 0);
			// socket数据接收
			if (!MessageRecvThread.running) {
				// The static running flag means the heartbeat and receive threads start only while
				// it is false. onDestroy sets it back to false, which lets the next onCreate start
				// them again.
				MessageRecvThread.running = true;
				// socket心跳数据发送
				Thread heartbeatThread = new Thread(new HeartbeatThread(
						(mSingleApp) this.getApplication(), imei));
				heartbeatThread.start();
				Thread recvThread = new Thread(new MessageRecvThread(
						messageHandler, ip, port, (mSingleApp) this.getApplication(),
						imei));
				recvThread.start();
			}
			gpsState = AppUtils.getInstance().getPrefBoolean(UI_Video.this,
					"GPS_STATE", false);
			storeVideo = AppUtils.getInstance().getPrefBoolean(UI_Video.this,"Video_STORE", false);
			storePhoto = AppUtils.getInstance().getPrefBoolean(UI_Video.this,"PHOTO_STORE", true);
			AppUtils.getInstance().logDebug(
					"VideoUI",
					"GPS state:" + gpsState + "   VIDEO state:" + storeVideo
							+ "PHOTO state:" + storePhoto);
			// 信号强度
			Thread reportThread = new Thread(new StatusReportThread(this));
			reportThread.start();
			hideRecFlag();
			hideVoiceViews();
			// 百度定位
			locationClient = new com.baidu.location.LocationClient(
					getApplicationContext());
			locationClient.registerLocationListener(locationListener);
			// 设置定位参数
			com.baidu.location.LocationClientOption option = new com.baidu.location.LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setCoorType("gcj02");
			option.b();
			option.f();
			option.d();
			option.c();
			option.e();
			locationClient.setLocOption(option);
			// The client is started only if it is not already running, and a location is requested
			// only if it then reports itself started.
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			// 判断定位客户端是否真正启动起来了
			if (locationClient != null && locationClient.isStarted()) {
				locationClient.requestLocation();
			} else {
				AppUtils.getInstance().logDebug("LocSDK3", "locClient is null or not started");
			}

			animButton.startAnimation(createRotateAnimation(0, 45));
			if (firstLaunch) {
				firstLaunch = false;
				listView.setVisibility(View.VISIBLE);
				listShown = true;
				int left = listView.getLeft();
				int top = listView.getTop();
				int width = listView.getWidth();
				int height = listView.getHeight();
				listRect.left = left;
				listRect.top = top;
				listRect.right = left + width;
				listRect.bottom = top + height;
				rectSet = true;
			} else {
				slideView(listView, 200);
				listShown = true;
			}

			// First posting of the 8/35 pair, after 1.5 s; handler case 35 posts it again after a
			// failed send.
			sendDelayed(messageHandler, 8, 35, 1500);

			// Marks the screen as set up; onDestroy clears it.
			active = true;
			// what 10 marks the 300 s timeout, so startVoice cancels only this message.
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(10, 10, 2), 300 * 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops streaming, recording and the receive thread, then reports the device id with
		// command 9 over the shared socket and closes it before stopping location.
		super.onDestroy();

		// Only what-0 messages are removed. That covers everything posted through sendMessage,
		// sendDelayed and sendIconStepDelayed, but not the what-10 message from onCreate.
		if (messageHandler != null) {
			messageHandler.removeMessages(0);
		}

		reviewVisible = false;
		videoRecording = false;

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		StoreFileThread.recording = false;

		videoStream.stopRunning();
		videoRecording = false;

		MessageRecvThread.running = false;
		GlobalState.webVideoRunning = false;
		photoBusy = false;
		gpsState = false;
		active = false;
		
		// The device id is sent before the shared socket is cleared, because sendCommand reads the
		// socket from mSingleApp.
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = phoneMgr.getDeviceId();
		sendCommand(false, (byte) 9, deviceId, "");
		mSingleApp.setSocket(null);

		// 停止定位服务
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}

		AppUtils.getInstance().logDebug("VideoUI", "Landscape onDestroy");
	}

	@Override
	public void onError(int error, Camera errorCamera) {
		// Releases the failed camera and reopens it through startCamera, which reuses the stored
		// surfaceHolder and preview size.
		previewing = false;
		camera.stopPreview();
		camera.setPreviewCallback(null);
		camera.release();
		camera = null;
		showToast("摄像头错误：ID-" + error);
		startCamera();
	}

	@Override
	protected void onPause() {
		// Pairs with the listen call in onResume, which is where telephonyManager is assigned.
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Every resume starts a new MsgReceiveThread with the device's XML message, using
		// mMSGServerIP and mMSGSendPort.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(signalListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		SharedPreferences prefs = getSharedPreferences("VideoPara",
				android.content.Context.MODE_PRIVATE);
		String ip = prefs.getString("mMSGServerIP", "");
		int port = prefs.getInt("mMSGSendPort", 0);
		String imei = DeviceUtils.getInstance().getDeviceId(getApplicationContext());
		byte[] packet = DeviceMessage.getInstance().buildXmlMessage(imei);
		MsgReceiveThread callThread = new MsgReceiveThread(new VideoHandler(
				this), ip, port, packet);
		new Thread(callThread).start();
		super.onResume();
	}

	@Override
	public void surfaceChanged(final SurfaceHolder surfaceholder, int format,
			int width, int height) {
		// Order matters here. The preview is stopped before parameters change. The frame rate goes
		// in a separate setParameters call, so a rejected rate does not undo the JPEG and torch
		// settings already applied. setVideoPixels then restarts the preview at the stored size,
		// and the frame callback is attached last.
		AppUtils.getInstance().logDebug("m_camera",
				"surfaceChanged----start");
		if (camera == null) {
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceChanged----return camera is null");
		} else {
			if (previewing) {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----stop preview");
				camera.stopPreview();
			}
			Camera.Parameters parameters = camera.getParameters();
			AppUtils.getInstance()
					.logDebug("m_camera",
							"surfaceChanged----get parameters");
			parameters.setPictureFormat(ImageFormat.JPEG);
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceChanged----set jpg parameters");
			parameters.setJpegQuality(75);
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceChanged----set quality parameters");
			// A null flash mode means the camera has no flash, so the light button is hidden.
			if (parameters.getFlashMode() == null) {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----set flash icon visible");
				lightButton.setVisibility(View.INVISIBLE);
			}
			if (flashOn) {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----set flash mode on");
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			}
			try {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----set parameters");
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----set parameters error");
			}
			Camera.Parameters frameParameters = camera.getParameters();
			frameParameters.setPreviewFrameRate(previewFrameRate);
			try {
				AppUtils.getInstance().logDebug(
						"m_camera",
						"surfaceChanged----set frame parameters ");
				camera.setParameters(frameParameters);
			} catch (RuntimeException e) {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----set frame parameters error");
			}
			try {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----set preview display");
				camera.setPreviewDisplay(surfaceholder);
			} catch (Exception exception) {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----set preview display error");
			}
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceChanged----start error call back");
			camera.setErrorCallback(this);
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceChanged----start preview");
			camera.startPreview();
			previewing = true;
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceChanged----set photo pixels");
			if (!selectPictureSize()) {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----set photo pixels failed");
			}
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceChanged----set video pixels");
			setVideoPixels(previewWidth, previewHeight);
			Camera.Parameters param = camera.getParameters();
			String focusMode = param.getFocusMode();
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceChanged----start autofocus:" + focusMode);
			// In auto or macro focus mode, one focus pass is started and then cancelled at once.
			if ("auto".equals(focusMode) || "macro".equals(focusMode)) {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----start autofocus");
				camera.autoFocus(null);
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceChanged----cancel autofocus");
				camera.cancelAutoFocus();
			}
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceChanged----start preview call back");
			camera.setPreviewCallback(frameSender);

			AppUtils.getInstance().logDebug("m_camera",
					"surfaceChanged----stop");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// Reports the device online (command 26 with device code, "phoneonline" and phone number)
		// before opening a camera. The first back-facing camera is tried, and success sets
		// cameraIndex to 1. If that did not open, the default camera is tried, then the
		// highest-index camera, with a toast when all fail. The preview starts later, in
		// surfaceChanged.
		String phoneNumber = null;
		deviceCode = AppUtils.getInstance().getPrefString(getApplicationContext(), "str_shebei", "");
		phoneNumber = AppUtils.getInstance().getPrefString(getApplicationContext(), "PHONE_NUM", "");
		sendCommand(false, (byte) 26,
				deviceCode + "#" + "phoneonline" + "#" + phoneNumber, "");
		AppUtils.getInstance().logDebug("m_camera",
				"surfaceCreated--start");
		if (camera == null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			@SuppressWarnings("deprecation")
			int numCameras = Camera.getNumberOfCameras();
			cameraIndex = -1;
			for (int i = 0; i < numCameras; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					try {
						camera = Camera.open(i);
						cameraIndex = 1;
					} catch (RuntimeException e) {
						AppUtils.getInstance().logDebug("m_camera",
								"surfaceCreated open Error：" + i);
					}
					break;
				}
			}
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceCreated -- camera is null");
			try {
				if (cameraIndex == -1) {
					camera = Camera.open();
				}
			} catch (RuntimeException e) {
				AppUtils.getInstance().logDebug("m_camera",
						"surfaceCreated open Error");
				try {
					camera = Camera.open(Camera.getNumberOfCameras() - 1);
				} catch (RuntimeException e2) {
					camera = null;
					showToast("拍照启动失败，摄像头被占用，请关闭其他程序或重启手机");
					AppUtils.getInstance().logDebug("m_camera",
							"surfaceCreated open Error inline");
				}
			}
		}
		AppUtils.getInstance().logDebug("m_camera",
				"surfaceCreated--stop");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Releases the camera, then reports offline with the same fields surfaceCreated sends;
		// nothing is sent when no camera was open.
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			previewing = false;
			camera.release();
			camera = null;
			deviceCode = AppUtils.getInstance().getPrefString(getApplicationContext(), "str_shebei", "");
			String phoneNumber = AppUtils.getInstance().getPrefString(getApplicationContext(), "PHONE_NUM", "");
			sendCommand(false, (byte) 26,
					deviceCode + "#" + "phoneoffline" + "#" + phoneNumber, "");
			AppUtils.getInstance().logDebug("m_camera",
					"surfaceDestroyed");
		}
	}

}
