/*
 * Tests the home screen by launching UI_Home through Host after Host.prepare has set permissions
 * and settings. They check the carousel: a swipe moves the page and its indicator dots, and a tap
 * opens the page's web view. They check that each home button starts its screen, with the login
 * and sign buttons depending on the saved phone and code. They check that the back key asks before
 * closing. Started intents are taken from Host.nextStarted one at a time in click order, so a
 * final null proves nothing else was started.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.internal.widget.ViewPager;
import com.pelderio.smartvideophone.circleimage.HK_CircleViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** H1, H2, H8: the home screen's carousel, buttons and back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Saved as PHONE_NUM in h2, after which it must appear at the end of the sign-in page's URL.
	 */
	private static final String PHONE = "13800000001";

	@Before
	public void setUp() throws Exception {
		// Runs before each launch so the app reads these settings, including the port 10120 seen
		// in h2's sign-in URL, when it starts.
		Host.prepare();
	}

	private static UI_Home home() throws Exception {
		return (UI_Home) Host.launch(new Intent(Host.app(), UI_Home.class));
	}

	/** The next started activity's class, checked, and its intent. */
	private static Intent started(Class<?> type) {
		// Takes the oldest start request, so each call checks one click's result; the type is
		// compared by the component's class name.
		Intent next = Host.nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void assertPage(Intent intent, String url, String title) {
		assertEquals(url, intent.getStringExtra("WEB_URL"));
		assertEquals(title, intent.getStringExtra("WEB_TITLE"));
	}

	/**
	 * Reads the resource the indicator's background was created from; the asserts treat
	 * icon_point_blue as the current page and icon_point_emt as the others.
	 */
	private static int dot(LinearLayout dots, int i) {
		return shadowOf(dots.getChildAt(i).findViewById(R.id.image_indicator).getBackground()).getCreatedFromResId();
	}

	@Test
	public void h1TheCarouselPagesWithItsDotsAndATapOpensThePage() throws Exception {
		UI_Home home = home();
		HK_CircleViewPager carousel = (HK_CircleViewPager) home.getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		ViewPager pager = (ViewPager) carousel.getView().findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) carousel.getView().findViewById(R.id.layout_viewpager_indicator);
		assertEquals(R.drawable.icon_point_blue, dot(dots, 0));
		assertEquals(R.drawable.icon_point_emt, dot(dots, 1));

		// A right-to-left drag from 80% to 20% of the width, in four points 30 ms apart, with the
		// release at 120 ms, turns to the next page.
		int width = pager.getWidth();
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		float[] xs = { width * 0.8f, width * 0.6f, width * 0.4f, width * 0.2f };
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, xs[3], y, 0));
		// Draws a frame each 16 ms for 2000 ms so the pager's settling scroll can finish before
		// the page and dots are checked.
		Host.frames(home, 2000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.icon_point_emt, dot(dots, 0));
		assertEquals(R.drawable.icon_point_blue, dot(dots, 1));

		// The pager holds more than one page view; only the one whose left edge equals the scroll
		// offset is on screen, so only that one is tapped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				page.performClick();
			}
		}
		Intent web = started(UI_WebInfo.class);
		assertPage(web, "http://www.insurer.example/operation.action?operationId=158", "迪士尼活动专区");
		// The tap must start exactly one activity.
		assertNull(Host.nextStarted());
	}

	@Test
	public void h2EveryHomeButtonOpensItsScreen() throws Exception {
		UI_Home home = home();
		home.findViewById(R.id.button_bill).performClick();
		started(UI_User_Bill.class);
		home.findViewById(R.id.button_dial).performClick();
		started(UI_User_Report.class);
		home.findViewById(R.id.button_set).performClick();
		started(UI_User_Set.class);
		home.findViewById(R.id.button_buy).performClick();
		started(UI_User_Buy.class);
		home.findViewById(R.id.button_car).performClick();
		started(UI_User_Car.class);
		home.findViewById(R.id.imageView_link).performClick();
		assertPage(started(UI_WebInfo.class), "http://www.mall.example/", "在线商城");
		home.findViewById(R.id.rightBtn).performClick();
		started(UI_User_Log.class);
		// With no phone and code saved, sign-in only shows a toast and starts nothing.
		home.findViewById(R.id.button_sign).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted());

		// With both values saved, the same two buttons act differently: rightBtn opens the user's
		// info, and sign-in opens the page with the phone appended.
		AppUtils.setPrefString(Host.app(), "PHONE_NUM", PHONE);
		AppUtils.setPrefString(Host.app(), "REG_NUM", "123456");
		home.findViewById(R.id.rightBtn).performClick();
		started(UI_User_Info.class);
		home.findViewById(R.id.button_sign).performClick();
		assertPage(started(UI_WebInfo.class), "http://127.0.0.1:10120/TBserver/try.jsp?mobile=" + PHONE, "手机签到");
	}

	private static void pressBack(UI_Home home) {
		// Sends both halves of a press, as a device does.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void h8BackAsksFirstThenCancelStaysAndOkCloses() throws Exception {
		UI_Home home = home();
		pressBack(home);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定要退出本程序吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs what the click posted, so the dismissal and any finish have happened before the
		// asserts.
		Host.idle(0);
		assertFalse(ask.isShowing());
		assertFalse(home.isFinishing());

		pressBack(home);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is the one the second press showed.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertFalse(ask.isShowing());
		assertTrue(home.isFinishing());
	}
}
