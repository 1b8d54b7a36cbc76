/*
 * Launches the settings, share, my claims, help animation and configuration screens directly, and
 * checks what each starts, plays and saves. The settings screens read and write the "VideoPara"
 * preferences, which a second launch must show again. The help test records each MediaPlayer as it
 * is made, so clip order and count can be checked against paging and time.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pelderio.smartvideophone.pushmsg.HK_PushMessageComUI;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** U4, U5, U8, U10, U11: settings, share, my claims, help animation, configuration. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	private static Activity open(Class<? extends Activity> type) throws Exception {
		return Host.launch(new Intent(Host.app(), type));
	}

	private static Intent started(Class<?> type) {
		Intent next = Host.nextStarted();
		// Throws if nothing was started, so every call also asserts that an activity followed.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static SharedPreferences settings() {
		return Host.app().getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
	}

	private static int image(Activity activity, int id) {
		// Compares by the resource id the drawable was created from, which is recorded by the
		// shadow.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void u4SettingsOpenMessagesShareAndHotlineAndKeepTheToggles() throws Exception {
		Activity set = open(UI_User_Set.class);
		set.findViewById(R.id.button_01).performClick();
		started(HK_PushMessageComUI.class);
		set.findViewById(R.id.button_02).performClick();
		started(UI_Share.class);
		set.findViewById(R.id.button_03).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button is expected to start the call intent for the hotline number.
		assertEquals("您将要拨打99999客服热线", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		Intent call = Host.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:99999"), call.getData());

		// Initial states: GPS and video show off and photo shows on. One click on each flips its
		// icon and saved flag.
		assertEquals(R.drawable.icon_gps_off, image(set, R.id.imageView_gps));
		assertEquals(R.drawable.icon_gps_on, image(set, R.id.imageView_photo));
		assertEquals(R.drawable.icon_gps_off, image(set, R.id.imageView_video));
		for (int id : new int[] { R.id.imageView_gps, R.id.imageView_photo, R.id.imageView_video }) {
			set.findViewById(id).performClick();
		}
		assertTrue(settings().getBoolean("GPS_STATE", false));
		assertFalse(settings().getBoolean("PHOTO_STORE", true));
		assertTrue(settings().getBoolean("Video_STORE", false));
		assertEquals(R.drawable.icon_gps_on, image(set, R.id.imageView_gps));
		assertEquals(R.drawable.icon_gps_off, image(set, R.id.imageView_photo));

		// A fresh screen must show the saved states, including the video toggle.
		set = open(UI_User_Set.class);
		assertEquals(R.drawable.icon_gps_on, image(set, R.id.imageView_gps));
		assertEquals(R.drawable.icon_gps_off, image(set, R.id.imageView_photo));
		assertEquals(R.drawable.icon_gps_on, image(set, R.id.imageView_video));
		set.findViewById(R.id.leftBtn).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void u5ShareHandsTheLinkAndIconToTheChooser() throws Exception {
		Activity share = open(UI_Share.class);
		assertTrue(Host.visibleTexts(share).contains("分享我们"));
		share.findViewById(R.id.button_share).performClick();
		Intent chooser = Host.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.contains("http://download.vendor.example/appchannel/download.html"));
		Uri icon = send.getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] asset;
		try (InputStream in = share.getAssets().open("share_icon.png")) {
			asset = in.readAllBytes();
		}
		// The stream must be a file whose bytes equal the bundled share_icon.png asset.
		assertArrayEquals(asset, Files.readAllBytes(Paths.get(icon.getPath())));
	}

	@Test
	public void u8MyClaimsOpensTheProgressAndUploadLists() throws Exception {
		Activity bill = open(UI_User_Bill.class);
		bill.findViewById(R.id.button_onekey).performClick();
		// The one-key button opens the list with BILL_TYPE "1", and the upload button opens it
		// with "2".
		assertEquals("1", started(UI_Bill_List.class).getStringExtra("BILL_TYPE"));
		bill.findViewById(R.id.button_yuyue).performClick();
		assertEquals("2", started(UI_Bill_List.class).getStringExtra("BILL_TYPE"));
	}

	/** The players the screen made, in order. */
	private static List<MediaPlayer> players() {
		List<MediaPlayer> made = new ArrayList<MediaPlayer>();
		// The listener fills the list as players are created. It must therefore be set before the
		// screen launches.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		return made;
	}

	private static void assertPlaying(List<MediaPlayer> made, int clip) {
		ShadowMediaPlayer last = shadowOf(made.get(made.size() - 1));
		assertEquals(clip, last.getSourceResId());
		assertTrue(last.isReallyPlaying());
	}

	@Test
	public void u10HelpPlaysEachPageClipByItselfOrBySwipeAndSkipCloses() throws Exception {
		List<MediaPlayer> made = players();
		int[] clips = { R.raw.v1, R.raw.v2, R.raw.v3, R.raw.v4, R.raw.v5, R.raw.v6, R.raw.v7, R.raw.v8 };
		// Seven waits cover the pause before each of pages 0 to 6 moves on, and the last page has
		// none. Page 0, for example, idles 13010 - 1500 = 11510 ms after its frames.
		long[] waits = { 13010, 16010, 11010, 10010, 9010, 11010, 10010 };
		Activity help = Host.launch(new Intent(Host.app(), UI_HelpAnim.class).putExtra("auto", true));
		MyScrollLayout pages = (MyScrollLayout) help.findViewById(R.id.ScrollLayout_login_guide);
		assertEquals(8, pages.getChildCount());
		int width = pages.getWidth();
		for (int page = 0; page < 8; page++) {
			assertPlaying(made, clips[page]);
			Host.frames(help, 1500);
			assertEquals(page * width, pages.getScrollX());
			if (page < 7) {
				Host.idle(waits[page] - 1500);
			}
		}
		// Eight pages give eight players, so no page started a second clip.
		assertEquals(8, made.size()); // one clip per page: a single chain
		help.findViewById(R.id.leftBtn).performClick();
		assertTrue(help.isFinishing());

		help = Host.launch(new Intent(Host.app(), UI_HelpAnim.class));
		pages = (MyScrollLayout) help.findViewById(R.id.ScrollLayout_login_guide);
		assertPlaying(made, R.raw.v1);
		// Without "auto" the first clip plays but nothing advances, so the count goes from 8 to 9.
		assertEquals(9, made.size()); // no clip started by itself
		long t = SystemClock.uptimeMillis();
		float y = pages.getHeight() / 2f;
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.8f, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width * 0.5f, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, width * 0.2f, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, width * 0.2f, y, 0));
		Host.frames(help, 1500);
		assertEquals(width, pages.getScrollX());
		assertPlaying(made, R.raw.v2);
		int played = made.size();
		// After a swipe to page 2, 20 s of idle time create no new player.
		Host.idle(20000);
		assertEquals(played, made.size());
		help.findViewById(R.id.leftBtn).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void u11ConfigurationShowsAndSavesTheSettingsAndALongPressOpensTheSelfTest() throws Exception {
		Activity config = open(UI_Config.class);
		assertEquals(Host.LOCAL, text(config, R.id.editText_regip));
		assertEquals("22222", text(config, R.id.editText_regport));
		assertEquals("10110", text(config, R.id.editText_dxport));
		assertEquals("10120", text(config, R.id.editText_urlport));
		Spinner quality = (Spinner) config.findViewById(R.id.spinner_quality);
		Spinner pixel = (Spinner) config.findViewById(R.id.spinner_pixel);
		// Defaults are quality position 2 and pixel position 1. Each new selection gives a toast
		// describing it.
		assertEquals(2, quality.getSelectedItemPosition());
		assertEquals(1, pixel.getSelectedItemPosition());

		quality.setSelection(0);
		Host.idle(0);
		assertEquals("    选择的传输画面质量： 高\n\r对网络要求较高，请慎重选择！", ShadowToast.getTextOfLatestToast());
		pixel.setSelection(2);
		Host.idle(0);
		assertEquals("选择的分辨率： 176*144", ShadowToast.getTextOfLatestToast());
		((EditText) config.findViewById(R.id.editText_dxip)).setText("127.0.0.2");
		((EditText) config.findViewById(R.id.editText_urlport)).setText("10121");

		// A long press opens the self-test without saving. A plain click saves the fields, toasts
		// and finishes.
		config.findViewById(R.id.button_apply).performLongClick();
		started(UI_VideoTest.class);
		config.findViewById(R.id.button_apply).performClick();
		assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
		assertTrue(config.isFinishing());
		assertEquals("127.0.0.2", settings().getString("DXIP", ""));
		// The URL port is saved as an int, and the spinner positions are saved as their indexes.
		assertEquals(10121, settings().getInt("HK_URL_PORT", 0));
		assertEquals(0, settings().getInt("quality", -1));
		assertEquals(2, settings().getInt("pixel", -1));

		config = open(UI_Config.class);
		assertEquals("127.0.0.2", text(config, R.id.editText_dxip));
		assertEquals("10121", text(config, R.id.editText_urlport));
		assertEquals(0, ((Spinner) config.findViewById(R.id.spinner_quality)).getSelectedItemPosition());
		// Reopening the screen starts no other activity.
		assertNull(Host.nextStarted());
	}
}
