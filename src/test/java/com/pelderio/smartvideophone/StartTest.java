/*
 * Checks the launcher's path: the splash screen, the guide on a first run, and home on later runs.
 * On a first run the splash finishes at once and starts the guide. Three leftward drags page
 * through the guide and a drag with no movement on the last page leads home, clearing
 * isFirstLogin. A later launch starts home only after about two seconds, and home then shows its
 * two-page carousel and controls.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.internal.widget.ViewPager;
import com.pelderio.smartvideophone.circleimage.HK_CircleViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S1: the launcher's splash, the guide on a first run, home afterwards. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	/**
	 * Fakes a horizontal swipe at mid-height: a press, two moves, then a release over 150 ms. It
	 * then gives the activity 2000 ms of frames so the page scroll settles before any assertion.
	 */
	private static void drag(Activity activity, View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
		Host.frames(activity, 2000);
	}

	private static String started() {
		Intent next = Host.nextStarted();
		// Returns null when nothing was started, so callers can assert that no activity followed.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstRunGoesThroughTheGuideToHomeAndLaterRunsGoHome() throws Exception {
		Activity flash = Host.launch(Host.launcher());
		assertTrue(flash instanceof UI_Flash);
		assertTrue(flash.isFinishing());
		Intent guideIntent = Host.nextStarted();
		assertEquals(UI_Guide.class.getName(), guideIntent.getComponent().getClassName());

		Activity guide = Host.launch(guideIntent);
		View pages = guide.findViewById(R.id.ScrollLayout_login_guide);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.mobile_guide_llayout);
		int width = pages.getWidth();
		// Each drag from 80% to 20% of the width moves one page on. The dot at the new page
		// becomes disabled to mark it, the previous dot is re-enabled, and no activity starts yet.
		for (int page = 1; page <= 3; page++) {
			drag(guide, pages, width * 0.8f, width * 0.2f);
			assertFalse("page " + page + " marked", dots.getChildAt(page).isEnabled());
			assertTrue(dots.getChildAt(page - 1).isEnabled());
			assertNull(Host.nextStarted());
		}
		// From and to are equal, so this acts as a tap on the last page, which opens home.
		drag(guide, pages, width * 0.5f, width * 0.5f);
		assertEquals(UI_Home.class.getName(), started());
		assertTrue(guide.isFinishing());
		Context app = Host.app();
		// The default here is true, so false proves the guide wrote the flag.
		assertFalse(app.getSharedPreferences("VideoPara", Context.MODE_PRIVATE).getBoolean("isFirstLogin", true));

		flash = Host.launch(Host.launcher());
		// Once isFirstLogin is false the splash waits. Nothing starts at launch, and home starts
		// only after 2100 ms of idle time.
		assertNull(Host.nextStarted());
		Host.idle(2100);
		Intent homeIntent = Host.nextStarted();
		assertEquals(UI_Home.class.getName(), homeIntent.getComponent().getClassName());
		assertTrue(flash.isFinishing());

		Activity home = Host.launch(homeIntent);
		HK_CircleViewPager carousel = (HK_CircleViewPager) home.getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		ViewPager pager = (ViewPager) carousel.getView().findViewById(R.id.viewPager);
		// The carousel has two pages, with one indicator for each.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) carousel.getView().findViewById(R.id.layout_viewpager_indicator)).getChildCount());
		for (int id : new int[] { R.id.button_bill, R.id.button_dial, R.id.button_car, R.id.button_buy,
				R.id.button_line, R.id.button_set, R.id.button_sign, R.id.imageView_link, R.id.rightBtn }) {
			assertTrue(home.findViewById(id).isShown());
		}
		assertTrue(Host.visibleTexts(home).contains("理赔助手"));
	}
}
