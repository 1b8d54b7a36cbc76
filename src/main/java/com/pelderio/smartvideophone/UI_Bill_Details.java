/*
 * Shows one case's claim-progress details in a portrait WebView. onCreate takes the case id from
 * the ANJIAN extra. It reads a bundled asset when that id matches the stored CPIC_VIP preference,
 * and otherwise reads the case's .txt file from the Bill storage directory. It then cuts out the
 * part between the HK_BODY3 tags and loads it as HTML whose relative links resolve to app assets.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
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

public class UI_Bill_Details extends Activity {
	private WebView webView;
	private String caseId;

	private String htmlContent = "";

	/**
	 * Joins the asset's lines with no separator between them; any failure yields an empty string.
	 */
	private String loadAssetText(String fileName) {
		String text = "";
		try {
			InputStream inputStream = getResources().getAssets().open(fileName);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				text += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			text = "";
		}
		return text;
	}

	/**
	 * Reads the whole file as UTF-8 bytes; if opening or reading fails, the error is logged and an
	 * empty string is returned.
	 */
	private static String readFileText(String path) {
		String text = "";
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			FileInputStream inputStream = new FileInputStream(path);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			text = new String(outputStream.toByteArray(), 0, outputStream.size(), "UTF-8");
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i("GetUrlData", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("GetUrlData", e.toString());
		}
		return text;
	}

	private static boolean isInsideDirectory(String directory, String path) {
		try {
			String base = new File(directory).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Canonical paths resolve '..' and links, so a case id such as ../x lands outside the
			// directory and fails. The added separator also rejects a sibling whose name merely
			// starts with the directory's name.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static String extractBody3(String content) {
		String result = "";
		if (content != null) {
			int start = content.indexOf("<HK_BODY3>");
			// When the closing tag is missing or sits before the opening tag's end, substring
			// throws and the empty result is returned; null input comes back as null.
			int end = content.indexOf("</HK_BODY3>");
			try {
				result = content.substring(start + "<HK_BODY3>".length(), end);
			} catch (IndexOutOfBoundsException e) {

			}
			content = result;
		}
		return content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ui_bill_details);
		((TextView) findViewById(R.id.txt)).setText("理赔进度查询");
		Button button = (Button) findViewById(R.id.leftBtn);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new BillDetailsCloseListener(this));
		webView = (WebView) findViewById(R.id.webview_detail);
		caseId = getIntent().getStringExtra("ANJIAN");
		AppUtils.getInstance();
		if (AppUtils.getPrefString(getApplicationContext(), "CPIC_VIP", "").equals(caseId)) {
			htmlContent = loadAssetText("vipindex.html");
		} else {
			AppUtils.getInstance();
			String directory = AppUtils.getStorageSubDir("Bill");
			String billPath = directory + caseId + ".txt";
			// Only a path that stays inside the Bill directory is read; otherwise htmlContent
			// stays empty.
			if (isInsideDirectory(directory, billPath)) {
				htmlContent = readFileText(billPath);
			}
		}
		AppUtils.getInstance();
		AppUtils.logDebug("anjian", htmlContent);
		// The asset base URL lets relative references in the HTML resolve to bundled files.
		webView.loadDataWithBaseURL("file:///android_asset/", extractBody3(htmlContent), "text/html", "UTF-8", null);
		webView.getSettings().setBlockNetworkLoads(true);
		webView.setOnLongClickListener(new BillDetailsLongClickListener(this));
	}
}
