/*
 * Runs the push message flow end to end under Robolectric: HK_PushMessageService is started,
 * Host.backend pushes bodies for the device, and each test waits until PushMessageDao holds the
 * expected number of messages. It then checks the store, the notification and the list screens. A
 * pushed body is split on '#' into sender, a second field, the text and an optional link, and
 * bodies with five fields or two fields are dropped. The service controller is kept in a field so
 * tearDown can destroy it. Long presses and pull-downs are replayed with hand-built MotionEvents
 * and Host timing calls.
 */
package com.pelderio.smartvideophone.pushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderio.smartvideophone.Host;
import com.pelderio.smartvideophone.R;
import com.pelderio.smartvideophone.UI_Home;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** P1-P5: messages pushed by the back end, the notification, the sender and message lists, the page, deleting. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private static final String DEVICE = "860000000000001";
	private static final String POLICE = "交警";
	private static final String INSURER = "平安保险";
	private static final String PAGE = "http://127.0.0.1:10120/TBserver/notice.html";
	/**
	 * Kept so tearDown can destroy the service; it stays null in a test that never starts it.
	 */
	private ServiceController<HK_PushMessageService> service;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Starts the service as the system does for the intent UI_Home hands it. */
	private void startService(Intent intent) {
		// Calls create() and then startCommand with flags 0 and start id 1, which is how the
		// system starts a service.
		service = Robolectric.buildService(HK_PushMessageService.class, intent).create().startCommand(0, 1);
	}

	private static PushMessageDao store() {
		return new PushMessageDao(Host.app());
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	/** The back end pushes the body; waits until the app has stored the messages it counts. */
	private static void push(String body, int stored) throws Exception {
		Host.backend.pushMessage(DEVICE, body);
		// Waits up to ten seconds for the store to reach the count; the body doubles as the
		// failure message.
		assertTrue(body, Host.await(() -> store().listAll().size() == stored, 10000));
	}

	/** What the system reports as the front task's top activity. */
	private static void front(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, activity.getClass());
		ActivityManager manager = (ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE);
		// Reports a single task with this activity on top; p1 relies on it, because with the list
		// in front a push restarts the list instead of notifying.
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}

	/** The list row showing the text in the view with the id. */
	private static View row(ListView list, int id, String text) {
		// Searches only the rows the ListView has laid out as children, so a row that is off
		// screen is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			TextView view = (TextView) child.findViewById(id);
			if (view != null && text.equals(view.getText().toString())) {
				return child;
			}
		}
		return null;
	}

	private static Activity messages(String com) throws Exception {
		return Host.launch(new Intent(Host.app(), HK_PushMessageListUI.class).putExtra("MSG_COM_NAME", com));
	}

	private static ListView messageList(Activity list) {
		return (ListView) list.findViewById(R.id.msg_listView);
	}

	@Test
	public void p1StoresAPushAndNotifiesOrRestartsTheOpenList() throws Exception {
		Host.launch(new Intent(Host.app(), UI_Home.class));
		// UI_Home starts the service itself, and the test starts the service with that same
		// Intent.
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(HK_PushMessageService.class.getName(), started.getComponent().getClassName());
		startService(started);

		push(POLICE + "#1#前方路段施工#" + PAGE, 1);
		PushMessage stored = (PushMessage) store().listByCom(POLICE).get(0);
		assertEquals("前方路段施工", stored.getMsgTag());
		assertEquals(PAGE, stored.getUrl());
		assertEquals(1, stored.getSequence());
		assertEquals(1, store().countUnreadByCom(POLICE));
		assertEquals(1, notifications().size());
		assertEquals(POLICE, notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("前方路段施工", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Activity list = messages(POLICE);
		front(list);
		// Once the list is open, the earlier notification is gone.
		assertTrue(notifications().isEmpty());
		push(POLICE + "#1#事故已处理", 2);
		// With the list reported on top, the push restarts HK_PushMessageListUI instead of posting
		// a notification, and the restarted screen shows both messages.
		Intent restarted = Host.nextStarted();
		assertEquals(HK_PushMessageListUI.class.getName(), restarted.getComponent().getClassName());
		list = Host.launch(restarted);
		assertNotNull(row(messageList(list), R.id.textView2, "事故已处理"));
		assertNotNull(row(messageList(list), R.id.textView2, "前方路段施工"));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void p2TheNotificationOpensTheSendersWithUnreadCountsAndIcons() throws Exception {
		startService(new Intent());
		push(POLICE + "#1#前方路段施工", 1);
		push(INSURER + "#2#保单即将到期", 2);
		push(POLICE + "#1#事故已处理", 3);

		// The notification's PendingIntent is read back as its saved Intent and launched the way a
		// tap would launch it.
		Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		Activity senders = Host.launch(tapped);
		assertTrue(senders instanceof HK_PushMessageComUI);
		assertTrue(notifications().isEmpty());
		ListView list = (ListView) senders.findViewById(R.id.comListView);
		// Three messages give two sender rows, each showing that sender's unread count: 2 for the
		// police sender and 1 for the insurer.
		assertEquals(2, list.getAdapter().getCount());
		View police = row(list, R.id.ItemText, POLICE);
		View insurer = row(list, R.id.ItemText, INSURER);
		assertEquals("2", ((TextView) police.findViewById(R.id.Item_num)).getText().toString());
		assertTrue(police.findViewById(R.id.Item_num).isShown());
		assertEquals("1", ((TextView) insurer.findViewById(R.id.Item_num)).getText().toString());
		// Each row's icon depends on the sender and is checked through the resource id its
		// drawable was created from.
		assertEquals(R.drawable.push_msg_jiaojing,
				shadowOf(((ImageView) police.findViewById(R.id.ItemImage)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.push_msg_baoxian,
				shadowOf(((ImageView) insurer.findViewById(R.id.ItemImage)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void p3ASenderShowsItsMessagesReadAndPullingDownReloads() throws Exception {
		startService(new Intent());
		push(POLICE + "#1#前方路段施工", 1);
		push(INSURER + "#2#保单即将到期", 2);
		Activity senders = Host.launch(new Intent(Host.app(), HK_PushMessageComUI.class));
		ListView senderList = (ListView) senders.findViewById(R.id.comListView);
		View police = row(senderList, R.id.ItemText, POLICE);
		// Clicking the sender row opens that sender's message list, which marks its messages read;
		// the other sender's message stays unread.
		senderList.performItemClick(police, senderList.indexOfChild(police), 0);

		Activity list = Host.launch(Host.nextStarted());
		ListView messageList = messageList(list);
		assertNotNull(row(messageList, R.id.textView2, "前方路段施工"));
		assertNull(row(messageList, R.id.textView2, "保单即将到期"));
		assertEquals(0, store().countUnreadByCom(POLICE));
		assertEquals(1, store().countUnreadByCom(INSURER));

		push(POLICE + "#1#事故已处理", 3);
		// A push that arrives while the list is open is not shown until a pull-down reloads the
		// list, and the reloaded message is marked read as well.
		assertNull(row(messageList, R.id.textView2, "事故已处理"));
		pullDown(list, messageList);
		assertNotNull(row(messageList, R.id.textView2, "事故已处理"));
		assertEquals(0, store().countUnreadByCom(POLICE));
	}

	/**
	 * Drags from y 10 down to y 410 in steps of 50, running 32 ms of frames after each move, then
	 * lifts and runs 1000 ms of frames.
	 */
	private static void pullDown(Activity activity, View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 60; y <= 400; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
			Host.frames(activity, 32);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
		Host.frames(activity, 1000);
	}

	@Test
	public void p4AMessageWithALinkOpensItsPage() throws Exception {
		startService(new Intent());
		push(POLICE + "#1#前方路段施工#" + PAGE, 1);
		Activity list = messages(POLICE);
		// Clicking the text of a message that has a link starts HK_PushMessageDetailsUI, which
		// loads the link in its WebView.
		row(messageList(list), R.id.textView2, "前方路段施工").findViewById(R.id.textView2).performClick();

		Activity details = Host.launch(Host.nextStarted());
		assertTrue(details instanceof HK_PushMessageDetailsUI);
		WebView page = (WebView) details.findViewById(R.id.msg_webView);
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void p4OpensNothingForAMessageWithoutALinkAndClosesWithoutAnId() throws Exception {
		startService(new Intent());
		push(POLICE + "#1#前方路段施工", 1);
		Activity list = messages(POLICE);
		row(messageList(list), R.id.textView2, "前方路段施工").findViewById(R.id.textView2).performClick();
		// The message has no link, so the click starts nothing.
		assertNull(Host.nextStarted());

		// Launched without a message id, the details screen shows the failure toast and finishes.
		Activity details = Host.launch(new Intent(Host.app(), HK_PushMessageDetailsUI.class));
		assertEquals("参数获取失败", ShadowToast.getTextOfLatestToast());
		assertTrue(details.isFinishing());
	}

	@Test
	public void p5ALongPressDeletesTheMessageFromListAndStore() throws Exception {
		startService(new Intent());
		push(POLICE + "#1#前方路段施工#" + PAGE, 1);
		push(POLICE + "#1#事故已处理", 2);
		Activity list = messages(POLICE);
		ListView messageList = messageList(list);
		// the finger held on the text past the long-press time, then lifted: the dialog and no page
		View text = row(messageList, R.id.textView2, "前方路段施工").findViewById(R.id.textView2);
		long t = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idles past the long-press timeout so the press counts as long; after the finger lifts,
		// no page may open.
		Host.idle(ViewConfiguration.getLongPressTimeout() + 100);
		text.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		Host.idle(100);
		assertNull(Host.nextStarted());
		// Choosing the dialog's first item deletes the message from both the list and the store.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.frames(list, 100);

		assertNull(row(messageList, R.id.textView2, "前方路段施工"));
		assertNotNull(row(messageList, R.id.textView2, "事故已处理"));
		List<?> left = store().listByCom(POLICE);
		assertEquals(1, left.size());
		assertEquals("事故已处理", ((PushMessage) left.get(0)).getMsgTag());
	}

	@Test
	public void aPushInPartsIsStoredAndOneCutOffSpoilsNoLaterOne() throws Exception {
		startService(new Intent());
		// pushSplit makes the backend deliver the push in parts, and the message must still be
		// stored once and whole.
		Host.backend.pushSplit = 4;
		push(POLICE + "#1#前方路段施工", 1);
		// the link ends three bytes into the next body; the phone reconnects (about 23 s) for the one after
		Host.backend.pushSplit = 12;
		// With the link cut partway into the next body, the cut message is lost, and the message
		// pushed after it must arrive within 60 s.
		Host.backend.pushCut = true;
		Host.backend.pushMessage(DEVICE, INSURER + "#2#保单即将到期");
		Host.backend.pushMessage(DEVICE, POLICE + "#1#事故已处理");
		assertTrue(Host.await(() -> store().listAll().size() == 2, 60000));
		assertEquals("事故已处理", ((PushMessage) store().listByCom(POLICE).get(0)).getMsgTag());
	}

	@Test
	public void aBodyWithTheWrongNumberOfFieldsIsDropped() throws Exception {
		startService(new Intent());
		Host.backend.pushMessage(DEVICE, POLICE + "#1#前方路段施工#" + PAGE + "#多余");
		Host.backend.pushMessage(DEVICE, POLICE + "#前方路段施工");
		push(POLICE + "#1#事故已处理", 1);
		assertEquals("事故已处理", ((PushMessage) store().listAll().get(0)).getMsgTag());
		// The two dropped bodies still advanced the sequence: the only stored message has sequence
		// 3.
		assertEquals(3, store().getLast().getSequence());
	}
}
