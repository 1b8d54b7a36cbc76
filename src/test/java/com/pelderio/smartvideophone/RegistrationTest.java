/*
 * Tests how a phone is registered with the back end held in Host.backend, through the home
 * screen's dialog, a deep link, the quick login screen and the car binding screen. Each flow asks
 * for a code through the UI, reads it back with backend.lastCode and types it in. Network results
 * arrive on other threads, so Host.await and awaitToast idle the main looper in real time until
 * they show. Outcomes are read from saved preferences, from the back end's records, from toasts
 * and from started intents.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderio.smartvideophone.network.CaseNumThread;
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

/** H3, H4, H5, U1, U2, U3: registering this phone with the back end, and the user screens on it. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private static final String PHONE = "13800000001";
	/**
	 * The device ID Host.prepare gives the telephony service, so backend.phoneOf(DEVICE) tells
	 * which phone this device was registered to.
	 */
	private static final String DEVICE = "860000000000001";

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() {
		// Stops the timer and clears the flag that h3 waits to see set after registering, so a
		// later test starts with them off.
		TimeThread.stopTimer();
		CaseNumThread.running = false;
	}

	private static String pref(String key) {
		// An unset key reads as "", which the asserts compare against after a refused code or a
		// logout.
		return AppUtils.getPrefString(Host.app(), key, "");
	}

	private static String className(Intent intent) {
		// Keeps a missing start request as null, so assertEquals reports a mismatch.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static UI_Home home(Intent intent) throws Exception {
		// setClass keeps the intent's action and data, so h5's deep link reaches UI_Home
		// unchanged.
		return (UI_Home) Host.launch(intent.setClass(Host.app(), UI_Home.class));
	}

	/** U1's path: the phone is registered through the quick login screen. */
	static void logIn(String phone) throws Exception {
		// U1's flow ends successfully only when the login screen finishes, within 10 seconds of
		// OK.
		Activity log = Host.launch(new Intent(Host.app(), UI_User_Log.class));
		((EditText) log.findViewById(R.id.editText_phonenum)).setText(phone);
		log.findViewById(R.id.imageButton_getnum).performClick();
		assertTrue(Host.await(() -> Host.backend.lastCode(phone) != null, 10000));
		((EditText) log.findViewById(R.id.editText_regnum)).setText(Host.backend.lastCode(phone));
		log.findViewById(R.id.imageButton_ok).performClick();
		assertTrue(Host.await(log::isFinishing, 10000));
	}

	private static Dialog registerDialog(UI_Home home) {
		// For a phone not yet registered this shows the code form; once one is registered (h4, h5)
		// an AlertDialog asking to connect is shown instead.
		home.findViewById(R.id.button_line).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void h3RegistersThisPhoneAndStartsTheVideoOnceTheAgentOpensACase() throws Exception {
		UI_Home home = home(new Intent());
		Dialog dialog = registerDialog(home);
		((EditText) dialog.findViewById(R.id.editText_phonenum)).setText(PHONE);
		Button getCode = (Button) dialog.findViewById(R.id.imageButton_getnum);
		getCode.performClick();
		Host.awaitToast("验证码获取成功，请查收验证码短信");
		// After a code is sent the button shows a countdown such as "59S"; the pattern accepts 0S
		// to 69S, and the button stays disabled meanwhile.
		assertTrue(Host.await(() -> getCode.getText().toString().matches("[1-6]?[0-9]S"), 3000));
		assertFalse(getCode.isEnabled());

		((EditText) dialog.findViewById(R.id.editText_regnum)).setText(Host.backend.lastCode(PHONE));
		// Counts connections to the dispatch port that the back end has closed but the app still
		// holds; after registering, this count must drop back to the earlier number within 500 ms.
		long open = Host.halfClosed(StubServer.DISPATCH_PORT);
		dialog.findViewById(R.id.imageButton_ok).performClick();
		// Registration has worked once the flag is set and the back end links this device to the
		// phone.
		assertTrue(Host.await(() -> CaseNumThread.running && Host.backend.phoneOf(DEVICE) != null, 10000));
		assertTrue(Host.await(() -> Host.halfClosed(StubServer.DISPATCH_PORT) <= open, 500));
		assertEquals(PHONE, pref("PHONE_NUM"));
		assertEquals(Host.backend.lastCode(PHONE), pref("REG_NUM"));
		// Nothing starts until the back end opens a case.
		assertNull(Host.nextStarted());

		// Opening a case makes the running app start UI_Video and save the case number and the
		// device.
		String caseNo = Host.backend.openCase(PHONE);
		assertEquals(UI_Video.class.getName(), className(Host.awaitStarted(8000)));
		assertEquals(caseNo, pref("str_anjian"));
		assertEquals(DEVICE, pref("str_shebei"));
	}

	@Test
	public void h3RefusesAnEmptyPhoneAndAWrongCode() throws Exception {
		UI_Home home = home(new Intent());
		Dialog dialog = registerDialog(home);
		dialog.findViewById(R.id.imageButton_getnum).performClick();
		assertEquals("手机号不合标准！", ShadowToast.getTextOfLatestToast());
		// Gives a wrongly sent request time to reach the back end before checking that no code was
		// issued for an empty phone.
		Thread.sleep(300);
		assertNull(Host.backend.lastCode(""));

		((EditText) dialog.findViewById(R.id.editText_phonenum)).setText(PHONE);
		dialog.findViewById(R.id.imageButton_getnum).performClick();
		assertTrue(Host.await(() -> Host.backend.lastCode(PHONE) != null, 10000));
		// Any code but the issued one; if 000000 was issued, 111111 is used instead.
		String wrong = Host.backend.lastCode(PHONE).equals("000000") ? "111111" : "000000";
		((EditText) dialog.findViewById(R.id.editText_regnum)).setText(wrong);
		dialog.findViewById(R.id.imageButton_ok).performClick();
		Host.awaitToast("验证失败，请检查手机号和验证码是否正确");
		assertFalse(Host.backend.isRegistered(PHONE));
		// A refused code is not saved.
		assertEquals("", pref("REG_NUM"));

		// the word Test is no code either: the back end refuses it and no video opens
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.editText_regnum)).setText("Test");
		// The toast was reset above, so the awaited toast must come from this second attempt.
		dialog.findViewById(R.id.imageButton_ok).performClick();
		Host.awaitToast("验证失败，请检查手机号和验证码是否正确");
		assertNull(Host.nextStarted());
		assertEquals("", pref("str_shebei"));
	}

	@Test
	public void h4ConnectsARegisteredPhoneOnOkAndWhenNobodyAnswers() throws Exception {
		// Logging in saves the phone and code, and the open case lets the video start once the app
		// connects.
		logIn(PHONE);
		Host.backend.openCase(PHONE);
		UI_Home home = home(new Intent());
		registerDialog(home);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		// Confirming connects the saved phone and starts the video.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(UI_Video.class.getName(), className(Host.awaitStarted(10000)));

		home = home(new Intent());
		registerDialog(home);
		// Left unanswered, the confirmation closes itself within 2800 ms and the app connects
		// anyway.
		Host.idle(2800);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(UI_Video.class.getName(), className(Host.awaitStarted(10000)));
	}

	@Test
	public void h5DeepLinkVerifiesANewPairAndConnectsTheSavedOne() throws Exception {
		String code = Host.backend.issueCode(PHONE);
		Host.backend.openCase(PHONE);
		// The link's path carries the phone and code joined by '&'.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smartvideophone://connect/" + PHONE + "&" + code));
		home(link);
		assertEquals(UI_Video.class.getName(), className(Host.awaitStarted(10000)));
		assertEquals(PHONE, pref("PHONE_NUM"));
		assertEquals(code, pref("REG_NUM"));
		assertEquals(PHONE, Host.backend.phoneOf(DEVICE));

		// The pair is saved now, so the same link asks before connecting.
		home(link);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(UI_Video.class.getName(), className(Host.awaitStarted(10000)));
	}

	@Test
	public void u1QuickLoginSavesThePhoneAndCodeAndTOpensTheConfiguration() throws Exception {
		logIn(PHONE);
		assertEquals(PHONE, pref("PHONE_NUM"));
		assertEquals(Host.backend.lastCode(PHONE), pref("REG_NUM"));
		assertEquals(PHONE, Host.backend.phoneOf(DEVICE));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		Activity log = Host.launch(new Intent(Host.app(), UI_User_Log.class));
		((EditText) log.findViewById(R.id.editText_regnum)).setText("T");
		log.findViewById(R.id.imageButton_getnum).performClick();
		assertEquals(UI_Config.class.getName(), className(Host.nextStarted()));

		// the word Test is no code: the back end refuses it and no video opens
		((EditText) log.findViewById(R.id.editText_phonenum)).setText(PHONE);
		((EditText) log.findViewById(R.id.editText_regnum)).setText("Test");
		// A refused code starts nothing; the failure toast arrives later.
		log.findViewById(R.id.imageButton_ok).performClick();
		assertNull(Host.nextStarted());
		Host.awaitToast("验证失败，请检查手机号和验证码是否正确");
	}

	@Test
	public void u2BindsACarAndU3ShowsItAndLogsOut() throws Exception {
		// Binding needs an ID number, plate, frame number and phone; a refused code keeps the
		// screen open, and the issued code binds the car, saves the plate and ID, and finishes.
		Activity reg = Host.launch(new Intent(Host.app(), UI_User_Reg.class));
		((EditText) reg.findViewById(R.id.editText_userid)).setText("110101199001011234");
		((EditText) reg.findViewById(R.id.editText_carnum)).setText("京A12345");
		((EditText) reg.findViewById(R.id.editText_framenum)).setText("LSVAB123456");
		((EditText) reg.findViewById(R.id.editText_phonenum)).setText(PHONE);
		reg.findViewById(R.id.button_getnum).performClick();
		assertTrue(Host.await(() -> Host.backend.lastCode(PHONE) != null, 10000));
		((EditText) reg.findViewById(R.id.editText_regnum)).setText("Test");
		reg.findViewById(R.id.button_ok).performClick();
		assertNull(Host.nextStarted());
		Host.awaitToast("验证失败，请检查手机号和验证码是否正确");
		((EditText) reg.findViewById(R.id.editText_regnum)).setText(Host.backend.lastCode(PHONE));
		reg.findViewById(R.id.button_ok).performClick();
		Host.awaitToast("绑定信息成功验证通过");
		assertTrue(reg.isFinishing());
		assertEquals("京A12345", pref("WEB_USER_NAME"));
		assertEquals("110101199001011234", pref("WEB_USER_ID"));
		assertEquals(PHONE, pref("PHONE_NUM"));

		Activity info = Host.launch(new Intent(Host.app(), UI_User_Info.class));
		ListView cars = (ListView) info.findViewById(R.id.listview_bill_info);
		// The adapter is set only once the car list has come back from the back end.
		assertTrue(Host.await(() -> cars.getAdapter() != null, 10000));
		assertEquals(1, cars.getAdapter().getCount());
		// Builds the first row directly to read its plate text.
		TextView plate = (TextView) cars.getAdapter().getView(0, null, cars).findViewById(R.id.textView_carnum);
		assertEquals("车牌号：京A12345", plate.getText().toString());
		assertTrue(Host.visibleTexts(info).contains(PHONE));

		// OK opens the binding screen again.
		info.findViewById(R.id.imageButton_ok).performClick();
		assertEquals(UI_User_Reg.class.getName(), className(Host.nextStarted()));
		// Cancel logs out: the saved phone is cleared and the screen finishes, while the back end
		// still holds the issued code.
		info.findViewById(R.id.imageButton_cancel).performClick();
		assertEquals("", pref("PHONE_NUM"));
		assertTrue(info.isFinishing());
		assertNotNull(Host.backend.lastCode(PHONE));
	}
}
