/*
 * Drives the one-key accident report from the home screen's dial button to the stub back end. Each
 * test opens the report screen, types a plate, submits, and then reads the outcome from toasts,
 * preferences and the back end's kept reports. The first test walks an unregistered device through
 * the registration dialog and GPS consent. The second covers an empty plate, a phone the back end
 * does not know, and a repeat report.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.pelderio.smartvideophone.network.TimeThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** R1: the one-key accident report, from UI_Home's report button. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	private static final String PHONE = "13800000002";
	/**
	 * The kept report must carry this plate unchanged, including its non-ASCII first character.
	 */
	private static final String PLATE = "京A12345";
	/** Host's location fix, longitude first, as the report sends it. */
	private static final String FIX = "116.40741,39.90421";

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() {
		// The timer and UI_Home.needRegister are static, so they outlive each activity. A
		// successful report sets needRegister, and clearing it here stops one test's state from
		// reaching the next.
		TimeThread.stopTimer();
		UI_Home.needRegister = false;
	}

	/**
	 * Goes through home as a user would. It checks that the dial button starts UI_User_Report
	 * before launching it.
	 */
	private static UI_User_Report openReport() throws Exception {
		UI_Home home = (UI_Home) Host.launch(new Intent(Host.app(), UI_Home.class));
		home.findViewById(R.id.button_dial).performClick();
		Intent next = Host.nextStarted();
		assertEquals(UI_User_Report.class.getName(), next.getComponent().getClassName());
		return (UI_User_Report) Host.launch(next);
	}

	private static void submit(UI_User_Report report, String plate) {
		((EditText) report.findViewById(R.id.editText_carnum)).setText(plate);
		report.findViewById(R.id.button_submit).performClick();
	}

	@Test
	public void r1RegistersThePhoneInItsDialogThenReportsThePlateTheFixAndThePhone() throws Exception {
		UI_User_Report report = openReport();
		submit(report, PLATE);
		// With no phone saved, this first submit is expected to open the registration dialog,
		// which is taken as the latest dialog shown.
		Dialog register = ShadowDialog.getLatestDialog();
		((EditText) register.findViewById(R.id.editText_phonenum)).setText(PHONE);
		register.findViewById(R.id.imageButton_getnum).performClick();
		Host.awaitToast("验证码获取成功，请查收验证码短信");
		((EditText) register.findViewById(R.id.editText_regnum)).setText("Test");
		register.findViewById(R.id.imageButton_ok).performClick();
		assertNull(Host.nextStarted());
		Host.awaitToast("验证失败，请检查手机号和验证码是否正确");
		((EditText) register.findViewById(R.id.editText_regnum)).setText(Host.backend.lastCode(PHONE));
		register.findViewById(R.id.imageButton_ok).performClick();
		Host.awaitToast("验证成功");
		assertFalse(register.isShowing());
		// On success the back end binds PHONE to the device identifier, and the app saves the
		// phone as PHONE_NUM.
		assertEquals(PHONE, Host.backend.phoneOf("860000000000001"));
		assertEquals(PHONE, AppUtils.getPrefString(Host.app(), "PHONE_NUM", ""));

		// Once registered, the next submit asks for GPS consent instead of reporting. Idling lets
		// the positive click take effect before the third submit actually sends.
		report.findViewById(R.id.button_submit).performClick();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("使用本软件需要开启GPS，是否同意", shadowOf(gps).getMessage().toString());
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);

		report.findViewById(R.id.button_submit).performClick();
		Host.awaitToast("您的报案请求已发送成功，示例公司工作人员将会和您联系");
		assertTrue(report.isFinishing());
		assertTrue(UI_Home.needRegister);
		// USER_REPORT holds the time of the last report; a value above 0 shows that it was
		// written.
		assertTrue(AppUtils.getPrefLong(Host.app(), "USER_REPORT", 0L) > 0);
		StubServer.Report kept = Host.backend.reports().get(0);
		assertEquals(PLATE, kept.plate);
		assertEquals(FIX, kept.gps);
		assertEquals(PHONE, kept.phone);
	}

	@Test
	public void r1RefusesAnEmptyPlateAndShowsTheBackEndsNotRegisteredAndAlreadyReportedAnswers() throws Exception {
		// consent to GPS given; a phone saved on this device that the back end does not know
		AppUtils.setPrefBoolean(Host.app(), "GPS_STATE", true);
		// The phone and code are saved only on the device, so the app treats the user as
		// registered while the back end does not.
		AppUtils.setPrefString(Host.app(), "PHONE_NUM", PHONE);
		AppUtils.setPrefString(Host.app(), "REG_NUM", "123456");
		UI_User_Report report = openReport();
		submit(report, "");
		// An empty plate is refused at once with a toast, so no waiting is needed.
		assertEquals("请正确输入车牌号", ShadowToast.getTextOfLatestToast());
		submit(report, PLATE);
		Host.awaitToast("您的报案请求处理失败，失败原因用户注册未验证通过，暂不支持一键报案");
		assertFalse(report.isFinishing());
		assertTrue(Host.backend.reports().isEmpty());

		RegistrationTest.logIn(PHONE);
		report = openReport();
		submit(report, PLATE);
		Host.awaitToast("您的报案请求已发送成功，示例公司工作人员将会和您联系");
		// a minute later (the app's own pause between reports, on the wall clock)
		AppUtils.setPrefLong(Host.app(), "USER_REPORT", System.currentTimeMillis() - 61000L);
		report = openReport();
		submit(report, PLATE);
		Host.awaitToast("您的报案请求处理失败，失败原因该手机1小时内已存在报案转到查勘界面");
		assertFalse(report.isFinishing());
		assertEquals(1, Host.backend.reports().size());
	}
}
