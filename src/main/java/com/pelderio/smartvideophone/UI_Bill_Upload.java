/*
 * Lets the user collect photos for one case and upload them. The photos live in the shared static
 * PhotoData lists. The camera and gallery screens started from here fill those lists, and the grid
 * reloads from them in onCreate and onRestart. An upload runs in two stages on background threads
 * that both get the same handler. onResult takes the login reply and, when the server list is
 * valid, starts uploadPhoto at index 0. onStatus takes each file's outcome and starts the next
 * photo, until all are sent or one fails. uploadIndex is the shared cursor between these methods,
 * and -1 means no upload is in progress.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.FileUploadThread;
import com.pelderio.smartvideophone.network.MessagePacker;
import com.pelderio.smartvideophone.network.MessageRequestThread;
import com.pelderio.smartvideophone.photo.NoScrollGridView;
import com.pelderio.smartvideophone.photo.PhotoData;
import com.pelderio.smartvideophone.photo.UI_ImageGrid;
import com.pelderio.smartvideophone.photo.UI_TakePhoto;
import com.pelderio.smartvideophone.views.AlertDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 影像资料上传：案件照片网格（末格添加照片）。上传时先登录注册服务器取得调度服务器，
 * 再把照片逐张上传到调度服务器。
 */
public class UI_Bill_Upload extends Activity {
	View parentView;
	/**
	 * Case number from the ANJIAN extra; it prefixes each photo file name and goes into every
	 * upload request.
	 */
	String caseId;
	/** 拍照请求码 */
	int photoRequestCode = 0;
	PhotoGridAdapter gridAdapter;
	/**
	 * The same handler is given to the login thread and to every upload thread.
	 */
	private UploadHandler handler = new UploadHandler(this);
	private ProgressDialog progressDialog = null;
	/** 正在上传的照片序号，-1 表示没有在上传 */
	private int uploadIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(R.layout.ui_bill_upload, null);
		setContentView(parentView);
		caseId = getIntent().getStringExtra("ANJIAN");

		// A case opened afresh starts with no photos; a recreated screen keeps its list.
		if (savedInstanceState == null) {
			PhotoData.paths.clear();
			PhotoData.bitmaps.clear();
			PhotoData.loadedCount = 0;
		}

		((TextView) findViewById(R.id.txt)).setText("影像资料上传");
		Button leftBtn = (Button) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new UploadFinishClickListener(this));

		NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.gridview);
		gridAdapter = new PhotoGridAdapter(this, this);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new UploadItemClickListener(this));
		// Shows whatever is already in PhotoData: empty for a fresh case, the kept list after
		// recreation.
		gridAdapter.loadImages();

		Button uploadButton = (Button) findViewById(R.id.button_upload);
		uploadButton.setOnClickListener(new BillUploadClickListener(this));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Loads the photos added while the camera screen was open.
		gridAdapter.loadImages();
	}

	/**
	 * 拍照：照片存为 Pic/<案件号><yyyyMMddHHmmss>.jpg，确认后拍照界面把路径加入 PhotoData.paths
	 */
	public final void takePhoto(int requestCode) {
		// The name is the case number followed by a 14-digit timestamp and .jpg.
		String name = caseId + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		Intent intent = new Intent();
		intent.setClass(this, UI_TakePhoto.class);
		intent.putExtra("output", AppUtils.getPicFilePath(name));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册选择：列出存储上的照片，选中的加入 PhotoData.paths
	 */
	public final void handlePick() {
		Intent intent = new Intent();
		intent.setClass(this, UI_ImageGrid.class);
		intent.putExtra("imagelist", (ArrayList) AppUtils.listPictures());
		startActivity(intent);
	}

	/**
	 * 上传：先用保存的手机号和验证码登录，回复 [9][名称][IP]<端口> 给出调度服务器
	 */
	public final void onUploadClick() {
		// With no photos, no request is sent and the server is never contacted.
		if (PhotoData.paths.size() == 0) {
			showToast("请先添加照片");
			return;
		}
		String phoneNum = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");
		String regNum = AppUtils.getPrefString(getApplicationContext(), "REG_NUM", "");
		String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
		String version = DeviceUtils.getAppVersion(getApplicationContext());
		// Login message made of bracketed fields; the phone number appears twice, and the
		// registration code is the last field.
		String message = "[admin][123][" + phoneNum + "][" + deviceId + "][" + version + "]["
				+ phoneNum + "][" + regNum + "]";
		// Each address and port falls back to its AppUtils default while the setting has never
		// been saved; the REG_LTIP pair is handed to the thread as a second address.
		String regIp = AppUtils.getPrefString(this, "REGIP", AppUtils.getRegServerIp());
		int regPort = AppUtils.getPrefInt(this, "REGPORT", AppUtils.getRegServerPort());
		String ltIp = AppUtils.getPrefString(this, "REG_LTIP", AppUtils.getRegLtServerIp());
		int ltPort = AppUtils.getPrefInt(this, "REG_LTPORT", AppUtils.getRegLtServerPort());
		// The request runs off the UI thread; per the doc below, its statuses come to onResult.
		new Thread(new MessageRequestThread(handler, regIp, regPort, ltIp, ltPort, message)).start();
	}

	/**
	 * 登录结果（MessageRequestThread）：1 连接中，2/3 网络失败，4 结束，10 服务器列表，11/12/14 验证失败
	 */
	public final void onResult(int status, String text) {
		switch (status) {
		case 1:
			// The dialog created here is reused by onStatus for per-photo progress, so it stays up
			// through the login and all uploads.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("系统连接中，请稍候...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			break;
		case 2:
		case 3:
			showResult("上传失败，请检查网络是否正常");
			break;
		case 4:
			// Once a server list has arrived, uploadIndex is already 0 when the login connection
			// ends, so the dialog stays open for the uploads.
			if (uploadIndex < 0) {
				dismissProgress();
			}
			break;
		case 10:
			// After a successful parse, the dispatch address is read from AppUtils and saved under
			// DXIP and DXPORT, the keys UI_Config edits; then the first photo is sent.
			if (UI_User_Report.parseServerList(text)) {
				SharedPreferences settings = getSharedPreferences("VideoPara", MODE_PRIVATE);
				settings.edit().putString("DXIP", AppUtils.localServerIp).commit();
				settings.edit().putString("DXPORT", "" + AppUtils.localServerPort).commit();
				uploadIndex = 0;
				uploadPhoto();
			} else {
				showResult("上传失败，服务器信息有误");
			}
			break;
		case 11:
		case 12:
		case 14:
			showResult("验证失败，请检查手机号和验证码是否正确");
			break;
		default:
			break;
		}
	}

	/**
	 * 上传第 uploadIndex 张照片。请求：设备号#手机号#验证码#案件号#文件名#文件长度#
	 */
	private void uploadPhoto() {
		// Precondition: uploadIndex is a valid index into PhotoData.paths. onResult sets it to 0,
		// and onStatus calls this method again only after checking the bound.
		String path = (String) PhotoData.paths.get(uploadIndex);
		File file = new File(path);
		String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
		String phoneNum = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");
		String regNum = AppUtils.getPrefString(getApplicationContext(), "REG_NUM", "");
		// Example request text: deviceId#phone#code#caseId#name.jpg#123456#, where 123456 is the
		// file length in bytes, or 0 if the file does not exist.
		byte[] payload = MessagePacker.buildEncodedPacket((byte) 113, (byte) 13, deviceId + "#" + phoneNum
				+ "#" + regNum + "#" + caseId + "#" + file.getName() + "#" + file.length() + "#");
		// One thread per photo; the next thread starts only after this one reports status 5.
		new FileUploadThread(AppUtils.localServerIp, AppUtils.localServerPort, path, payload, handler).start();
	}

	/**
	 * 上传状态（FileUploadThread）：1 连接中，2 结束，3 连接或读写失败，4 上传失败，5 成功
	 */
	public final void onStatus(int status) {
		switch (status) {
		case 1:
			// Example: while the second of three photos is sending, the message shows 2/3, because
			// uploadIndex is zero-based.
			progressDialog.setMessage("正在上传第" + (uploadIndex + 1) + "/" + PhotoData.paths.size() + "张照片...");
			break;
		case 2:
			// In the middle of a sequence uploadIndex already points at the next photo, so the
			// dialog is kept. If status 5 has already reset it to -1 after the last photo, the
			// dialog closes here.
			if (uploadIndex < 0) {
				dismissProgress();
			}
			break;
		case 3:
			// Setting -1 stops the chain, so the next upload click starts again from the first
			// photo.
			uploadIndex = -1;
			dismissProgress();
			showResult("上传失败，请检查网络是否正常");
			break;
		case 4:
			uploadIndex = -1;
			dismissProgress();
			showResult("照片上传失败");
			break;
		case 5:
			uploadIndex++;
			// Example with 3 photos: after the third succeeds, uploadIndex becomes 3, fails this
			// check and is reset to -1.
			if (uploadIndex < PhotoData.paths.size()) {
				uploadPhoto();
			} else {
				uploadIndex = -1;
				showResult("照片上传成功");
			}
			break;
		default:
			break;
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Cleared even when it was already null, so repeated calls from failure and end statuses
		// do nothing more.
		progressDialog = null;
	}

	private void showResult(String message) {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new UploadDismissListener(this));
		builder.create().show();
	}

	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
}
