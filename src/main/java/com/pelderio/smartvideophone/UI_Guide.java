/*
 * Shows a full-screen row of swipeable guide pages, with one indicator image for each page. When
 * page 3 is selected a second time, it opens the home screen. onCreate reads the "VideoPara"
 * preferences to set debug logging, installs the crash handler, pairs each page with the indicator
 * at the same position and registers itself as the page-change listener. onSelected then keeps
 * currentPageIndex and the indicators in step.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelderio.smartvideophone.network.CrashHandler;

/**
 * 登录导航页面
 */
public class UI_Guide extends Activity implements IntCallback {

	private LinearLayout mobile_guide_llayout;
	/**
	 * Index of the page whose indicator is disabled; onSelected moves it only to an index within
	 * 0..imgCount-1.
	 */
	private int currentPageIndex;
	private MyScrollLayout mMyScrollLayout;
	private ImageView[] bottomImages;
	private int imgCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = getSharedPreferences("VideoPara",
				MODE_PRIVATE);
		AppUtils.getInstance();
		AppUtils.setDebugEnabled(preferences
				.getBoolean("logflag", true));
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		
		// requestWindowFeature has to run before setContentView, which is why the window setup
		// precedes inflating the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login_guide_page);

		mMyScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout_login_guide);
		mobile_guide_llayout = (LinearLayout) findViewById(R.id.mobile_guide_llayout);
		// The page count drives the indicator loop, so the indicator row is expected to hold at
		// least that many ImageView children, in page order.
		imgCount = mMyScrollLayout.getChildCount();

		bottomImages = new ImageView[imgCount];

		for (int i = 0; i < imgCount; i++) {

			bottomImages[i] = (ImageView) mobile_guide_llayout.getChildAt(i);

			bottomImages[i].setEnabled(true);
			bottomImages[i].setTag(i);

		}

		currentPageIndex = 0;
		// A disabled indicator marks the current page; page 0 starts as current, which assumes at
		// least one page.
		bottomImages[currentPageIndex].setEnabled(false);
		mMyScrollLayout.setPageChangeListener(this);

	}

	@Override
	public final void onSelected(int index) {

		// The launch needs page 3 to be reported while currentPageIndex is already 3. Swiping from
		// 2 to 3 only moves the indicator and sets currentPageIndex to 3 below. A further
		// onSelected(3) clears isFirstLogin and opens UI_Home with FirstReg=true.
		if (index == 3) {

			if (currentPageIndex == 3) {
			    AppUtils.getInstance();
			    AppUtils.setPrefBoolean(getApplicationContext(), "isFirstLogin", false);
				Intent intent = new Intent(com.pelderio.smartvideophone.UI_Guide.this,UI_Home.class);
				intent.putExtra("FirstReg", true);
				startActivity(intent);
				
				// finish() removes the guide from the back stack, so Back from the home screen
				// does not return here.
				finish();

			}

		}

		// Indices outside the page range are ignored, so bottomImages is never indexed out of
		// bounds here.
		if (index >= 0 && index <= imgCount - 1) {

			if (currentPageIndex != index) {
				bottomImages[currentPageIndex].setEnabled(true);
				bottomImages[index].setEnabled(false);

				currentPageIndex = index;
			}

		}

	}

}
