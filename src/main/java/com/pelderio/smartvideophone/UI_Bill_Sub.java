/*
 * Shows one case's claim progress: a gallery of that case's pictures and .h264 recordings, plus
 * two transparent WebViews holding the HK_BODY1 and HK_BODY2 sections of its bill. onCreate reads
 * the case id from the ANJIAN extra and stores the server address from preferences in the static
 * AppUtils fields. It then filters the stored media lists by the case id and hands the matches,
 * with the screen size, to an ImagePathAdapter. The bill HTML comes from a bundled asset when the
 * case id is the one held in the CPIC_VIP preference, and otherwise from the case's .txt file in
 * the Bill directory.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;
import android.view.View;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UI_Bill_Sub extends Activity {
	/**
	 * Every picture path from AppUtils.listPictures; only those named for this case are copied
	 * into matchedFiles.
	 */
	private List allFiles = new ArrayList();
	private Gallery gallery;
	/**
	 * Gallery items: matching pictures first, then matching .h264 files, each group in list order.
	 */
	List matchedFiles = new ArrayList();
	String caseId;
	private ImageButton fileButton;
	private WebView titleView;
	private WebView infoView;
	/**
	 * Bill HTML for this case; stays empty when the bill path falls outside the Bill directory or
	 * cannot be read.
	 */
	private String htmlContent = "";

	/**
	 * Joins lines with no separator and closes the reader after reading; any exception yields an
	 * empty string.
	 */
	private String loadAssetText(String fileName) {
		String text = "";
		try {
			InputStream inputStream = getResources().getAssets().open(fileName);
			InputStreamReader isr = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(isr);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// 处理读取的文本内容
				text += line;
			}
			bufferedReader.close();
		} catch (Exception e) {
			e.printStackTrace();
			text = "";
		}
		return text;
	}

	/**
	 * Reads the file as UTF-8; for a missing or unreadable file it logs the error and returns an
	 * empty string.
	 */
	private static String readFileText(String path) {
		String text = "";
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileInputStream in = new FileInputStream(path);
			byte[] buf = new byte[1024];
			int len = -1;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			text = new String(bos.toByteArray(), 0, bos.size(), "UTF-8");
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i("GetUrlData", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("GetUrlData", e.toString());
		}
		return text;
	}

	/**
	 * Canonical paths resolve '..', so a case id that climbs out of the directory fails. The
	 * trailing separator rejects siblings whose names only begin with the directory name.
	 */
	private static boolean isInsideDirectory(String directory, String path) {
		try {
			String base = new File(directory).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the text between the HK_BODY1 tags, or an empty string when the closing tag is
	 * missing or misplaced and substring throws; null stays null. extractBody2 does the same for
	 * HK_BODY2.
	 */
	private static String extractBody1(String content) {
		String body = "";
		if (null != content) {
			int i = content.indexOf("<HK_BODY1>");
			int j = content.indexOf("</HK_BODY1>");
			try {
				body = content.substring(i + "<HK_BODY1>".length(), j);
			} catch (IndexOutOfBoundsException e) {

			}
			content = body;
		}
		return content;
	}

	private static String extractBody2(String content) {
		String body = "";
		if (null != content) {
			int i = content.indexOf("<HK_BODY2>");
			int j = content.indexOf("</HK_BODY2>");
			try {
				body = content.substring(i + "<HK_BODY2>".length(), j);
			} catch (IndexOutOfBoundsException e) {

			}
			content = body;
		}
		return content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ui_bill_sub);
		SharedPreferences prefs = getSharedPreferences("VideoPara", MODE_PRIVATE);
		AppUtils.getInstance();
		// Server address from the VideoPara preferences, with the dispatch defaults when unset. It
		// is kept in the static AppUtils fields, which UI_Bill_List also writes.
		AppUtils.localServerIp = prefs.getString("DXIP", AppUtils.getDispatchServerIp());
		AppUtils.getInstance();
		AppUtils.logDebug("DXIP", AppUtils.localServerIp);
		AppUtils.getInstance();
		AppUtils.localServerPort = Integer
				.valueOf(prefs.getString("DXPORT", String.valueOf(AppUtils.getDispatchServerPort())));
		caseId = getIntent().getStringExtra("ANJIAN");
		AppUtils.getInstance();
		AppUtils.logDebug("m_str_anjian", caseId);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		titleView = (WebView) findViewById(R.id.WebView_title);
		infoView = (WebView) findViewById(R.id.WebView_info);
		// A zero colour and zero background alpha make the WebView transparent, so the layout
		// behind it shows through.
		titleView.setBackgroundColor(0);
		titleView.getBackground().setAlpha(0);
		titleView.getSettings().setBlockNetworkLoads(true);
		titleView.setVerticalScrollBarEnabled(false);
		titleView.setHorizontalScrollBarEnabled(false);
		titleView.setOnTouchListener(new BillSubTouchListener(this));
		titleView.setOnLongClickListener(new BillSubLongClickListener(this));
		AppUtils.getInstance();
		AppUtils.logDebug("m_str_anjian", String.valueOf(caseId));
		infoView.setBackgroundColor(0);
		infoView.getBackground().setAlpha(0);
		infoView.getSettings().setBlockNetworkLoads(true);
		infoView.setOnLongClickListener(new BillLongClickListener(this));
		AppUtils.getInstance();
		allFiles = AppUtils.listPictures();
		AppUtils.getInstance();
		List h264Files = AppUtils.listFilesWithExt("Bill", ".h264");
		AppUtils.getInstance();
		AppUtils.logDebug("GetInfo", String.valueOf(h264Files.size()));
		for (int i = 0; i < allFiles.size(); i++) {
			String path = (String) allFiles.get(i);
			File file = new File(path);
			// Pictures are named <case><yyyyMMddHHmmss>.jpg, so case "12" does not pick up files of case "123".
			if (file.getName().matches(Pattern.quote(caseId) + "\\d{14}\\.jpg")) {
				matchedFiles.add((String) allFiles.get(i));
			}
		}
		for (int j = 0; j < h264Files.size(); j++) {
			String path = (String) h264Files.get(j);
			File file = new File(path);
			// Recordings match on the case id plus '-' as a prefix: for case 12, 12-a.h264 matches
			// and 123-a.h264 does not.
			if (file.getName().startsWith(caseId + "-")) {
				matchedFiles.add((String) h264Files.get(j));
			}
		}
		fileButton = (ImageButton) findViewById(R.id.imageButton_file);
		fileButton.setOnClickListener(new BillNoopClickListener(this));
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		// The adapter receives the screen's pixel width and height along with the matched paths.
		gallery.setAdapter(new ImagePathAdapter(this, matchedFiles, screenWidth, screenHeight));
		gallery.setOnItemClickListener(new BillItemClickListener(this));
		((TextView) findViewById(R.id.txt)).setText("理赔进度查询");
		Button leftButton = (Button) findViewById(R.id.leftBtn);
		Button rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setText("用户评价");
		leftButton.setVisibility(View.VISIBLE);
		// The rating button keeps its space but is hidden.
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(new BillFinishClickListener(this));
		rightButton.setOnClickListener(new BillDetailsClickListener(this));
		AppUtils.getInstance();
		// Same source choice as UI_Bill_Details: the bundled vipindex.html for the CPIC_VIP case,
		// otherwise the case's own .txt file.
		if (AppUtils.getPrefString(getApplicationContext(), "CPIC_VIP", "").equals(caseId)) {
			htmlContent = loadAssetText("vipindex.html");
		} else {
			AppUtils.getInstance();
			String directory = AppUtils.getStorageSubDir("Bill");
			String billPath = directory + caseId + ".txt";
			if (isInsideDirectory(directory, billPath)) {
				htmlContent = readFileText(billPath);
			}
		}
		AppUtils.getInstance();
		AppUtils.logDebug("anjian", htmlContent);
		// The title view gets the HK_BODY1 section and the info view gets HK_BODY2. The asset base
		// URL lets relative references resolve to bundled files.
		titleView.loadDataWithBaseURL("file:///android_asset/", extractBody1(htmlContent),
				"text/html", "UTF-8", null);
		infoView.loadDataWithBaseURL("file:///android_asset/", extractBody2(htmlContent),
				"text/html", "UTF-8", null);
	}
}
