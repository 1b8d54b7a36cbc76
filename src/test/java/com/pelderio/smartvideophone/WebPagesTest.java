/*
 * Drives the screens that open web pages under Robolectric and checks what each button does:
 * either it shows a refusal toast, or it starts an Intent with a target class and URL and title
 * extras. Each helper clicks a view by id and then takes the next started Intent from Host, so
 * every check uses up one started Intent before the next click. Logging in only writes the phone
 * number into the app's preferences, and the expected URLs embed that number. The last test
 * launches the two web page screens directly and replays WebViewClient callbacks to check the
 * progress dialog, the error toast and closing.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelderio.smartvideophone.pushmsg.HK_PushMessageComUI;
import com.pelderio.smartvideophone.pushmsg.PushMessage;
import com.pelderio.smartvideophone.pushmsg.PushMessageDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** U6, U7, U9, U12: the screens that open web pages, and the two web page screens. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * Phone number saved as the logged-in user; the expected server URLs end in it, e.g.
	 * reportShowUI.jsp?mobile=13800000001.
	 */
	private static final String PHONE = "13800000001";
	/**
	 * Base address of the app's own server pages; expected URLs append a page name and query to
	 * it.
	 */
	private static final String WEB = "http://127.0.0.1:10120/TBserver/";

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	/**
	 * Launches the activity through Host with an explicit Intent that carries no extras.
	 */
	private static Activity open(Class<? extends Activity> type) throws Exception {
		return Host.launch(new Intent(Host.app(), type));
	}

	/**
	 * Writes the number under PHONE_NUM; the screens treat a saved number as logged in, which
	 * turns the button_05 refusal in u6 into a page opening.
	 */
	private static void logIn() {
		AppUtils.setPrefString(Host.app(), "PHONE_NUM", PHONE);
	}

	/** Clicks the view; checks that the web page screen is opened on url with title. */
	private static void opens(Activity activity, int id, String url, String title) {
		activity.findViewById(id).performClick();
		Intent next = Host.nextStarted();
		// The target is checked by the class name of the explicit component, not by an action.
		assertEquals(UI_WebInfo.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("WEB_URL"));
		assertEquals(title, next.getStringExtra("WEB_TITLE"));
	}

	private static void opensEvaluation(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent next = Host.nextStarted();
		assertEquals(UI_Evaluation.class.getName(), next.getComponent().getClassName());
		// The evaluation screen gets its URL under EVA_URL, with an empty caseNumber and the
		// logged-in phone number.
		assertEquals(WEB + "userComment.jsp?caseNumber=&mobile=" + PHONE, next.getStringExtra("EVA_URL"));
	}

	/**
	 * Asserts that the click does no more than show the toast: the latest toast must match and no
	 * activity may start.
	 */
	private static void refused(Activity activity, int id, String message) {
		activity.findViewById(id).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted());
	}

	@Test
	public void u6ValueAddedServicesOpenTheirPages() throws Exception {
		Activity buy = open(UI_User_Buy.class);
		// Before logIn the problem-report button refuses; after logIn the same button opens the
		// report page with the phone number.
		refused(buy, R.id.button_05, "请先登录");
		logIn();
		opens(buy, R.id.button_01, "http://points.insurer.example/", "积分商城");
		opens(buy, R.id.button_02, "http://www.insurer.example/operation.action?operationId=158", "迪士尼活动专区");
		opens(buy, R.id.button_03, "http://s.shortlink.example/w/CSYFZFW-CFYFCCC", "神行车保OBD专区");
		opensEvaluation(buy, R.id.button_04);
		opens(buy, R.id.button_05, WEB + "reportShowUI.jsp?mobile=" + PHONE, "问题留言");
	}

	@Test
	public void u7CarInsuranceOpensTheOneKeyAndAppointmentPages() throws Exception {
		Activity car = open(UI_User_Car.class);
		opens(car, R.id.button_onekey, "https://renew.insurer.example/public/renew/plateNoInfo.html", "一键承保");
		opens(car, R.id.button_yuyue, "http://wx.vendor.example/TBserver/wxorder.jsp", "预约承保");
	}

	/**
	 * Builds a message the way the store expects a new one: id -1 and status "0", which the unread
	 * counts include.
	 */
	private static PushMessage unread(int seq) {
		PushMessage message = new PushMessage();
		message.setId(-1);
		message.setSequence(seq);
		message.setCom("保险");
		message.setMsgType("1");
		message.setMsgTag("通知" + seq);
		message.setUrl("");
		message.setDate("2026-12-12 10:00:0" + seq);
		message.setStatus("0");
		return message;
	}

	@Test
	public void u9ServiceCentreOpensItsPagesAndShowsTheUnreadCount() throws Exception {
		Activity centre = open(UI_service_center.class);
		// With no login and no stored messages, the unread badge is hidden.
		assertFalse(centre.findViewById(R.id.textView_num).isShown());
		// Both buttons refuse before login, each with its own toast, while the message button
		// still opens the sender list.
		refused(centre, R.id.imageButton_sign, "请先注册");
		refused(centre, R.id.imageButton_promotion, "开发中敬请期待！");
		centre.findViewById(R.id.imageButton_message).performClick();
		assertEquals(HK_PushMessageComUI.class.getName(), Host.nextStarted().getComponent().getClassName());

		logIn();
		PushMessageDao store = new PushMessageDao(Host.app());
		store.save(unread(1));
		store.save(unread(2));
		store.close();
		// The screen is opened again after the two unread messages are saved, and its badge then
		// shows "2".
		centre = open(UI_service_center.class);
		TextView unread = (TextView) centre.findViewById(R.id.textView_num);
		assertTrue(unread.isShown());
		assertEquals("2", unread.getText().toString());
		opens(centre, R.id.imageButton_sign, WEB + "try.jsp?mobile=" + PHONE, "手机签到");
		opens(centre, R.id.imageButton_points, WEB + "point.jsp?mobile=" + PHONE, "手机积分");
		opens(centre, R.id.imageButton_free_service, WEB + "freeServiceServlet?mobile=" + PHONE, "车主免费服务");
		opens(centre, R.id.imageButton_buy, "https://insurance-portal.example/public/renew/plateNoInfo.html", "车险投保");
		opens(centre, R.id.imageButton_problem, WEB + "reportShowUI.jsp?mobile=" + PHONE, "问题留言");
		opensEvaluation(centre, R.id.imageButton_feedback);
	}

	/** Loads the page as the WebView does: started, then finished or failed; checks progress and messages. */
	private static void loads(Activity page, String url, String title) {
		// The title from the Intent must be among the visible texts, and the WebView must already
		// have loaded the URL when the screen opens.
		assertTrue(Host.visibleTexts(page).contains(title));
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The client is taken from the shadow so page events can be fired by hand instead of by a
		// network load.
		WebViewClient client = shadowOf(web).getWebViewClient();

		client.onPageStarted(web, url, null);
		// onPageStarted shows a ProgressDialog, which is the latest dialog created.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("正在加载数据", shadowOf(progress).getMessage().toString());
		client.onPageFinished(web, url);
		assertFalse(progress.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		client.onPageStarted(web, url, null); // a redirect: started twice, then finished
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		// After two starts and one finish, no dialog may stay up, so a second start must not leave
		// an extra dialog showing.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}

		client.onPageStarted(web, url, null);
		// Error code -2 with a host lookup failure: the dialog is dismissed and the failure toast
		// is shown.
		client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());

		// The left title-bar button finishes the activity.
		View close = page.findViewById(R.id.leftBtn);
		close.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void u12WebPagesShowTitleLoadThePageShowProgressAndErrorsAndClose() throws Exception {
		String url = WEB + "try.jsp?mobile=" + PHONE;
		loads(Host.launch(new Intent(Host.app(), UI_WebInfo.class).putExtra("WEB_URL", url)
				.putExtra("WEB_TITLE", "手机签到")), url, "手机签到");
		// Resetting toasts stops the first screen's error toast from breaking the null-toast check
		// during the second screen's pass.
		ShadowToast.reset();
		String eva = WEB + "userComment.jsp?caseNumber=&mobile=" + PHONE;
		// The evaluation screen gets no title extra; the title it shows comes from the screen
		// itself.
		loads(Host.launch(new Intent(Host.app(), UI_Evaluation.class).putExtra("EVA_URL", eva)), eva, "服务评价");
	}
}
