/*
 * Robolectric tests of the two prompts UI_Home raises on launch: the GPS consent question, and the
 * update dialog driven by the version the stub back end publishes. The GPS test checks that
 * consent is stored in GPS_STATE, that the report screen then has coordinates at once, and that a
 * second launch asks again nothing. The update tests cover an optional offer whose download must
 * match the published APK, an unchanged version, a forced update that Back cannot close, and a
 * version answer that stalls partway.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** H6, H7: what UI_Home asks at start: consent to use GPS, and the software update. */
@RunWith(RobolectricTestRunner.class)
public class HomeChecksTest {

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	private static UI_Home home() throws Exception {
		return (UI_Home) Host.launch(new Intent(Host.app(), UI_Home.class));
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** The update dialog, once the version check has answered. */
	private static AlertDialog awaitUpdateDialog() throws Exception {
		// The version check answers on another thread, so this polls for up to 10 s.
		assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void h6AsksForGpsAtStartAndOkTurnsTheAppsLocationOn() throws Exception {
		home();
		// Gives the GPS question 200 ms to appear.
		Host.idle(200);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("使用本软件需要开启GPS，是否同意", message(question));
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertFalse(question.isShowing());
		assertEquals("GPS已开启", ShadowToast.getTextOfLatestToast());
		// Consent is stored as the GPS_STATE preference, which reads false when unset.
		assertTrue(AppUtils.getPrefBoolean(Host.app(), "GPS_STATE", false));

		// the report screen now locates at once, without asking
		UI_User_Report report = (UI_User_Report) Host.launch(new Intent(Host.app(), UI_User_Report.class));
		// With consent stored, the report screen holds the test location as soon as it is
		// launched.
		assertEquals("116.40741,39.90421", report.gpsCoords);
		home();
		Host.idle(200);
		// The latest dialog is still the first question, so the second launch showed no new one.
		assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void h7OffersAPublishedVersionDownloadsItsApkAndAsksToInstallIt() throws Exception {
		byte[] apk = new byte[20000];
		new Random(7).nextBytes(apk);
		// The notes hold a literal backslash-r backslash-n pair, which has to come out as a line
		// break in the message.
		Host.backend.publish("2.0", "报案定位更准\\r\\n视频更清晰", false, apk);
		home();
		AlertDialog update = awaitUpdateDialog();
		assertEquals("当前版本:1.0\n最新版本:2.0\n更新内容:\n报案定位更准\n视频更清晰", message(update));
		// The optional offer puts 忽略 on the positive button, while the negative button starts the
		// download.
		assertEquals("忽略", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		Intent install = Host.awaitStarted(10000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// The APK is saved as JSTB/2.0.apk, named after the version, and its bytes have to equal
		// the published ones.
		assertTrue(file.getPath().endsWith("/JSTB/2.0.apk"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void h7ShowsNoDialogForTheSameVersionAndOnlyUpdateNowWhenForced() throws Exception {
		// This matches the app's own 1.0, so after the single check and one more second there must
		// be no dialog.
		Host.backend.publish("1.0", "当前版本", false, new byte[] { 1 });
		home();
		assertTrue(Host.await(() -> Host.backend.versionChecks() == 1, 10000));
		// The condition is never true, so this simply waits the full second.
		Host.await(() -> false, 1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Host.backend.publish("2.0", "必须更新", true, new byte[] { 1 });
		home();
		AlertDialog forced = awaitUpdateDialog();
		assertEquals("当前版本:1.0\n最新版本:2.0\n更新内容:\n必须更新", message(forced));
		// Forced: only the negative button is visible, and Back leaves the dialog showing.
		assertEquals("立即更新", forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		forced.onBackPressed();
		assertTrue(forced.isShowing());
	}

	@Test
	public void h7AnAnswerCutOffHalfwayOffersNoUpdate() throws Exception {
		Host.backend.publish("2.0", "视频更清晰", false, new byte[] { 1 });
		// Makes the back end stop its version answer partway.
		Host.backend.versionStalls = true;
		home();
		assertTrue(Host.await(() -> Host.backend.versionChecks() == 1, 10000));
		// Waits the full 12 s before checking that no dialog came up.
		Host.await(() -> false, 12000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
