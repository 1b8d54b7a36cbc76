/*
 * Robolectric tests that drive the claim screens against the stub back end held by Host: the
 * progress list and the bill fetch, the photo viewer, and playback of a recorded session. Helpers
 * first leave on disk what the app itself would have written: an empty bill file with a
 * "time#place#" preference, JPEG pictures, and a recording written by the real StoreFileThread and
 * EncodeThread. The tests then launch activities through Host and tap, swipe, pinch or seek on
 * their views. Each picture and video frame carries its index in its width, which is how shown()
 * and watch() tell which one is on screen. tearDown clears the static thread flags and waits for
 * the player's threads to end, so one test cannot run into the next.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelderio.audio.control.AudioController;
import com.pelderio.audio.thread.EncodeThread;
import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.stream.BillFetchThread;
import com.pelderio.smartvideophone.stream.StoreFileThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** R2, R3, R4: my claims' progress with the bill from the back end, the photo viewer, a session recording played. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClaimsTest {
	private static final String PHONE = "13800000001";
	/**
	 * The exact toast text that the refused-fetch test waits for.
	 */
	private static final String NOT_YET = "暂未获取到估损单信息，请稍后再试";

	/**
	 * Set only by play(); tearDown uses it to decide whether player threads need stopping.
	 */
	private UI_VideoPlay player;
	/**
	 * Time of the last video packet record() wrote, as currentTimeMillis cut to an int; r4
	 * compares only differences of such values.
	 */
	private int lastFrameTime;
	/**
	 * Written on the audio thread by the AudioTrack listener and read on the test thread, so both
	 * sides lock on it.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Frame indexes in the order shown, with a new entry only when the index changes.
	 */
	private final List<Integer> frames = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() throws Exception {
		// The static flags are cleared first so that threads left by a failed test exit;
		// playing=false then stops the four player threads, with up to 10 s allowed.
		BillFetchThread.running = false;
		StoreFileThread.recording = false;
		AudioController.running = false;
		if (player != null) {
			player.playing = false;
			Host.await(() -> Host.threadsEnded(VideoTimingThread.class.getName(), VideoDecodeThread.class.getName(),
					VoiceDecodeThread.class.getName(), AudioPlayThread.class.getName()), 10000);
		}
	}

	/** As the video session keeps a case number from the agent: an empty Bill/<case>.txt and "time#place#". */
	private static void caseNumberSaved(String caseNo, String text) throws Exception {
		// The assert fails if the bill file already exists.
		assertTrue(new File(AppUtils.getBillFilePath(caseNo + ".txt")).createNewFile());
		AppUtils.setPrefString(Host.app(), caseNo, text);
	}

	/** A bill with its three parts, as a fetch saves it. */
	private static void completeBill(String caseNo) throws Exception {
		// Replaces the file with all three HK_BODY parts; with such a file the progress list opens
		// the bill without fetching.
		Files.write(new File(AppUtils.getBillFilePath(caseNo + ".txt")).toPath(), ("<HK_BODY1>案件号：" + caseNo
				+ "</HK_BODY1><HK_BODY2>车损</HK_BODY2><HK_BODY3>定损明细</HK_BODY3>").getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] jpeg(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/** As the video session saves its photos: Pic/<case><yyyyMMddHHmmss>.jpg; picture i is 320+16i wide. */
	private static List<String> pictures(String caseNo, int count) throws Exception {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// The case number plus "2025010112000" and the single digit i makes a 14-digit time,
			// e.g. 20250101120001 for i=1, so this holds only for i below 10.
			String path = AppUtils.getPicFilePath(caseNo + "2025010112000" + i + ".jpg");
			// The width encodes i: picture 2 is 352 wide, and shown() maps (352-320)/16 back to 2.
			Bitmap picture = Bitmap.createBitmap(320 + 16 * i, 240, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.rgb(40 * i, 200, 100));
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(jpeg(picture, 80));
			}
			paths.add(path);
		}
		return paths;
	}

	/**
	 * Records a session as UI_Video does when video storing is on, through StoreFileThread: each
	 * 200 ms a video packet as the preview sends it ("Mtime", time, a camera-like JPEG; frame i is
	 * 160+16i wide), and the voice that the app's EncodeThread encodes ("HDTK", iLBC) from a 500 Hz
	 * tone, handed on as the voice upload does.
	 */
	private String record(String caseNo, int count) throws Exception {
		// Stored as <case>-<now>.h264 in the bill directory; r2 expects it in the gallery beside
		// the two pictures.
		String path = AppUtils.getBillFilePath(caseNo + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".h264");
		StoreFileThread.recording = true;
		Thread store = new Thread(new StoreFileThread(path));
		store.start();
		// Waits until the file holds 18 bytes, which covers the ints r4 reads at offsets 5 and 14,
		// before any packet is appended.
		assertTrue(Host.await(() -> new File(path).length() >= 18, 10000));
		// running has to be true before EncodeThread starts, and clearing it later is what ends
		// that thread.
		AudioController.running = true;
		Thread encode = new Thread(new EncodeThread());
		encode.start();
		// 3200 bytes are 1600 samples, i.e. 200 ms of 8 kHz 16-bit PCM, one block for each 200 ms
		// round.
		byte[] pcm = new byte[3200];
		Random noise = new Random(1);
		// This runs count+1 rounds; the last round adds voice but no video packet, so the audio
		// outlasts the final frame.
		for (int i = 0, sample = 0; i <= count; i++) {
			Thread.sleep(200);
			if (i < count) {
				// Frame i is (160+16i)x120, so with count 12 the widths run from 160 to 336 and
				// watch() recovers i as (width-160)/16.
				int[] pixels = new int[(160 + 16 * i) * 120];
				for (int p = 0; p < pixels.length; p++) {
					pixels[p] = 0xFF000000 | noise.nextInt(0x1000000);
				}
				ByteArrayOutputStream packet = new ByteArrayOutputStream();
				// Packet layout: the ASCII marker "Mtime", the 4-byte time from intToBytes, then
				// the JPEG.
				packet.write("Mtime".getBytes());
				lastFrameTime = (int) System.currentTimeMillis();
				packet.write(DeviceUtils.getInstance().intToBytes(lastFrameTime));
				packet.write(jpeg(Bitmap.createBitmap(pixels, 160 + 16 * i, 120, Bitmap.Config.ARGB_8888), 60));
				StoreFileThread.appendExtra(packet.toByteArray(), packet.size());
			}
			// sample keeps counting across rounds, so the tone's phase carries on from one 200 ms
			// block into the next.
			for (int s = 0; s < pcm.length / 2; s++, sample++) {
				// A 500 Hz sine at 8 kHz has 16 samples per cycle and changes sign every 8
				// samples, which r4 checks as 0.125 per sample.
				short value = (short) (8000 * Math.sin(2 * Math.PI * 500 * sample / 8000));
				// Little-endian, low byte first.
				pcm[2 * s] = (byte) value;
				pcm[2 * s + 1] = (byte) (value >> 8);
			}
			// PCM reaches the encoder through pcmBuffer under pcmLock; the encoded bytes are taken
			// under encodedBuffer's own lock and reset, so each iLBC byte is stored once.
			synchronized (AudioController.pcmLock) {
				AudioController.pcmBuffer.write(pcm, 0, pcm.length);
			}
			byte[] voice;
			synchronized (AudioController.encodedBuffer) {
				voice = AudioController.encodedBuffer.toByteArray();
				AudioController.encodedBuffer.reset();
			}
			StoreFileThread.appendData(voice, voice.length);
		}
		// The encoder is joined before recording is cleared, and joining store means the file is
		// complete when its path is returned.
		AudioController.running = false;
		encode.join();
		StoreFileThread.recording = false;
		store.join();
		return path;
	}

	private static String loaded(WebView view) {
		// The HTML last handed to loadDataWithBaseURL, read through the Robolectric shadow.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/** My claims -> progress query. */
	private static UI_Bill_List progressQuery() throws Exception {
		Activity claims = Host.launch(new Intent(Host.app(), UI_User_Bill.class));
		claims.findViewById(R.id.button_onekey).performClick();
		Intent list = Host.nextStarted();
		assertEquals(UI_Bill_List.class.getName(), list.getComponent().getClassName());
		// The one-key button must open the list with BILL_TYPE "1".
		assertEquals("1", list.getStringExtra("BILL_TYPE"));
		return (UI_Bill_List) Host.launch(list);
	}

	private static void tapBill(UI_Bill_List list, String caseNo) {
		ListView rows = (ListView) list.findViewById(R.id.listView_infos);
		// No convertView is passed, so each index gets a freshly built row, and the row is matched
		// by its case-number text.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (((TextView) row.findViewById(R.id.textView_casenum)).getText().toString().equals(caseNo)) {
				rows.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no bill " + caseNo);
	}

	/** Taps the file in UI_Bill_Sub's gallery; returns the intent it starts. */
	private static Intent tapFile(UI_Bill_Sub bill, String path) {
		Gallery gallery = (Gallery) bill.findViewById(R.id.gallery);
		// The file's index in matchedFiles is used as its gallery position for the click.
		int index = bill.matchedFiles.indexOf(path);
		gallery.performItemClick(gallery.getAdapter().getView(index, null, gallery), index, index);
		// This can be null; the refused-fetch test asserts that nothing was started.
		return Host.nextStarted();
	}

	/** UI_Bill_Sub as UI_Bill_List opens it for a case whose bill is complete here. */
	private static UI_Bill_Sub billOf(String caseNo) throws Exception {
		completeBill(caseNo);
		return (UI_Bill_Sub) Host.launch(new Intent(Host.app(), UI_Bill_Sub.class).putExtra("ANJIAN", caseNo));
	}

	@Test
	public void r2FetchesTheBillAndShowsItsPartsAndTheCaseFiles() throws Exception {
		RegistrationTest.logIn(PHONE);
		String caseNo = Host.backend.openCase(PHONE);
		caseNumberSaved(caseNo, "2025-01-01 12:00#东城区#");
		List<String> pictures = pictures(caseNo, 2);
		// A picture from another case, which must stay out of this case's gallery (the count of 3
		// below).
		pictures("20150101", 1);
		String recording = record(caseNo, 2);
		// Only the pictures are put on the back end; the recording stays local.
		for (String picture : pictures) { // as the photo upload hands them to the back end
			Host.backend.openCaseOf(PHONE).files.put(new File(picture).getName(), Files.readAllBytes(new File(picture).toPath()));
		}

		UI_Bill_List list = progressQuery();
		ListView rows = (ListView) list.findViewById(R.id.listView_infos);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("2025-01-01 12:00", ((TextView) row.findViewById(R.id.textView_casetime)).getText().toString());
		assertEquals("东城区", ((TextView) row.findViewById(R.id.TextView_casepos)).getText().toString());
		// Takes the half-closed count on the dispatch port before the tap; within 500 ms of the
		// fetch it must not be above this.
		long open = Host.halfClosed(StubServer.DISPATCH_PORT);
		tapBill(list, caseNo);
		Intent sub = Host.awaitStarted(10000);
		assertEquals(UI_Bill_Sub.class.getName(), sub.getComponent().getClassName());
		assertTrue(Host.await(() -> Host.halfClosed(StubServer.DISPATCH_PORT) <= open, 500));
		assertEquals(caseNo, sub.getStringExtra("ANJIAN"));
		String saved = new String(Files.readAllBytes(new File(AppUtils.getBillFilePath(caseNo + ".txt")).toPath()),
				StandardCharsets.UTF_8);
		// The fetched bill is saved whole, from the first part's opening tag to the third part's
		// closing tag.
		assertTrue(saved, saved.startsWith("<HK_BODY1>") && saved.endsWith("</HK_BODY3>"));

		UI_Bill_Sub bill = (UI_Bill_Sub) Host.launch(sub);
		assertTrue(loaded((WebView) bill.findViewById(R.id.WebView_title)).contains(caseNo));
		assertTrue(loaded((WebView) bill.findViewById(R.id.WebView_info)).contains(PHONE));
		// The two pictures of this case plus the recording.
		assertEquals(3, ((Gallery) bill.findViewById(R.id.gallery)).getAdapter().getCount());
		Intent photo = tapFile(bill, pictures.get(1));
		assertEquals(UI_PhotoView.class.getName(), photo.getComponent().getClassName());
		assertEquals(pictures.get(1), photo.getStringExtra("JPG_path"));
		Intent play = tapFile(bill, recording);
		assertEquals(UI_VideoPlay.class.getName(), play.getComponent().getClassName());
		assertEquals(recording, play.getStringExtra("JPG_path"));

		View details = bill.findViewById(R.id.rightBtn);
		// The details button is invisible, yet performClick still reaches its handler.
		assertEquals(View.INVISIBLE, details.getVisibility());
		details.performClick();
		String part3 = loaded((WebView) Host.launch(Host.nextStarted()).findViewById(R.id.webview_detail));
		assertTrue(part3, part3.contains(new File(pictures.get(0)).getName()) && part3.contains(new File(pictures.get(1)).getName()));
	}

	@Test
	public void r2ARefusedFetchSaysTheBillIsNotThereYet() throws Exception {
		RegistrationTest.logIn(PHONE);
		// The case belongs to another phone number, so a fetch for the logged-in user is refused.
		String othersCase = Host.backend.openCase("13900000002");
		caseNumberSaved(othersCase, "2025-01-01 12:00#东城区#");
		UI_Bill_List list = progressQuery();
		long open = Host.halfClosed(StubServer.DISPATCH_PORT);
		tapBill(list, othersCase);
		Host.awaitToast(NOT_YET);
		// The fetch thread has to finish, leave no extra half-closed connection, and start no
		// screen.
		assertTrue(Host.await(() -> !BillFetchThread.running, 10000));
		assertTrue(Host.await(() -> Host.halfClosed(StubServer.DISPATCH_PORT) <= open, 500));
		assertNull(Host.nextStarted());
	}

	@Test
	public void r2ACompleteLocalBillOpensWithoutAFetch() throws Exception {
		// No login and no case on the back end: the local file alone has to open UI_Bill_Sub.
		completeBill("201501010001");
		tapBill(progressQuery(), "201501010001");
		assertEquals(UI_Bill_Sub.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertFalse(BillFetchThread.running);
	}

	/** Taps the picture in UI_Bill_Sub and opens the viewer it starts. */
	private static UI_PhotoView view(UI_Bill_Sub bill, String picture) throws Exception {
		UI_PhotoView viewer = (UI_PhotoView) Host.launch(tapFile(bill, picture));
		// Gives the viewer 500 ms to load its pictures and lay out the gallery.
		Host.idle(500);
		return viewer;
	}

	private static String counter(UI_PhotoView viewer) {
		return ((TextView) viewer.findViewById(R.id.txt)).getText().toString();
	}

	/** The picture the viewer shows. */
	private static Object shown(UI_PhotoView viewer, List<String> pictures) {
		// Maps the selected bitmap's width back to a picture, e.g. 336 wide gives (336-320)/16 =
		// 1.
		return pictures.get((((ZoomImageView) viewer.gallery.getSelectedView()).getBitmapWidth() - 320) / 16);
	}

	/** A finger drawn across a third of the gallery in 50 ms: toward the next picture, or back. */
	private static void swipe(UI_PhotoView viewer, boolean next) throws Exception {
		View gallery = viewer.gallery;
		// dx is a third of the width, negative toward the next picture, and the start is shifted
		// by half of dx so the stroke is centred; e.g. width 480 gives dx -160, from x 320 to x
		// 160.
		float dx = (next ? -1 : 1) * gallery.getWidth() / 3f, x = gallery.getWidth() / 2f - dx / 2, y = gallery.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves 10 ms apart with the up at 50 ms give a quick fling.
		for (int i = 1; i <= 5; i++) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		}
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
		Host.flow(800);
	}

	/** Two fingers on the gallery moved apart, from 200 to 400 pixels. */
	private static void pinch(UI_PhotoView viewer) {
		View gallery = viewer.gallery;
		float cx = gallery.getWidth() / 2f, cy = gallery.getHeight() / 2f;
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer ids 0 and 1; a new PointerProperties has id 0.
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].y = at[1].y = cy;
		long down = SystemClock.uptimeMillis();
		// Down, second finger down, three moves, second finger up, up; pointer index 1 goes into
		// the action's index bits.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// i-2 clamped to 0..2 gives spreads of 200, 200, 200, 300, 400, 400, 400, so across
			// the three moves the distance between the fingers doubles.
			float spread = 200 + 100 * Math.max(0, Math.min(2, i - 2));
			at[0].x = cx - spread / 2;
			at[1].x = cx + spread / 2;
			// The pointer count is 1 for the first down and the last up and 2 for every other
			// event.
			gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, actions[i], i == 0 || i == 6 ? 1 : 2, fingers,
					at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		Host.idle(500);
	}

	@Test
	public void r3OpensOnTheTappedPictureMovesCountsAndZooms() throws Exception {
		String caseNo = "201501010001";
		List<String> pictures = pictures(caseNo, 3);
		pictures("201501010002", 1);
		UI_Bill_Sub bill = billOf(caseNo);
		// The second gallery file, so the viewer should open at 2/3.
		String tapped = bill.matchedFiles.get(1).toString();
		UI_PhotoView viewer = view(bill, tapped);
		// The viewer's own order of the pictures; the checks go through it rather than the
		// creation order.
		List<?> order = viewer.photoList;
		assertEquals(3, order.size());
		assertEquals(1, order.indexOf(tapped));
		assertEquals("2/3", counter(viewer));
		assertEquals(tapped, shown(viewer, pictures));

		viewer.findViewById(R.id.imageButton_right).performClick();
		Host.idle(500);
		assertEquals("3/3", counter(viewer));
		assertEquals(order.get(2), shown(viewer, pictures));
		viewer.findViewById(R.id.imageButton_left).performClick();
		Host.idle(500);
		assertEquals("2/3", counter(viewer));
		swipe(viewer, true);
		assertEquals("3/3", counter(viewer));
		assertEquals(order.get(2), shown(viewer, pictures));
		swipe(viewer, false);
		assertEquals("2/3", counter(viewer));
		assertEquals(tapped, shown(viewer, pictures));

		ZoomImageView image = (ZoomImageView) viewer.gallery.getSelectedView();
		// The scale that fits the picture on open; doubling the finger spread should double it,
		// capped at 2.
		float fit = image.getScale();
		pinch(viewer);
		assertEquals(Math.min(2f, 2 * fit), image.getScale(), 0.01f);
	}

	@Test
	public void r3TheFirstAndLastPicturesSaySoOnASecondSwipe() throws Exception {
		String caseNo = "201501010001";
		pictures(caseNo, 3);
		UI_Bill_Sub bill = billOf(caseNo);
		UI_PhotoView viewer = view(bill, bill.matchedFiles.get(0).toString());
		assertEquals("1/3", counter(viewer));
		// Neither the left button nor the first backward swipe on the first picture shows a toast;
		// only a second swipe does.
		viewer.findViewById(R.id.imageButton_left).performClick();
		swipe(viewer, false);
		assertEquals("1/3", counter(viewer));
		assertEquals(0, ShadowToast.shownToastCount());
		swipe(viewer, false);
		assertEquals("已是第一张图片", ShadowToast.getTextOfLatestToast());

		swipe(viewer, true);
		swipe(viewer, true);
		assertEquals("3/3", counter(viewer));
		// At the last picture, one swipe and the right button add no toast, so the count stays at
		// the one from the first picture; the next swipe shows the last-picture text.
		swipe(viewer, true);
		viewer.findViewById(R.id.imageButton_right).performClick();
		assertEquals("3/3", counter(viewer));
		assertEquals(1, ShadowToast.shownToastCount());
		swipe(viewer, true);
		assertEquals("已是最后一张图片", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the recording in UI_Bill_Sub, opens the player it starts and taps play; what it plays is kept. */
	private void play(String caseNo, String recording) throws Exception {
		player = (UI_VideoPlay) Host.launch(tapFile(billOf(caseNo), recording));
		// Registered before play starts, so every PCM buffer written to an AudioTrack is kept.
		ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
			synchronized (played) {
				played.write(pcm, 0, pcm.length);
			}
		});
		player.findViewById(R.id.imageButton_middle_play).performClick();
	}

	/** Notes the frame that the player shows, by its index, when it changes. */
	private boolean watch() {
		Drawable image = player.showImage.getDrawable();
		if (image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null) {
			// (width-160)/16 undoes record()'s widths, e.g. 192 wide gives frame 2.
			int frame = (((BitmapDrawable) image).getBitmap().getWidth() - 160) / 16;
			if (frames.isEmpty() || frames.get(frames.size() - 1) != frame) {
				frames.add(frame);
			}
		}
		// Always false, so Host.await keeps polling this until its other condition holds or the
		// time runs out.
		return false;
	}

	private byte[] played() {
		synchronized (played) {
			return played.toByteArray();
		}
	}

	private static String clock(long seconds) {
		// Formats hh:mm:ss with a trailing space, e.g. 3725 gives "01:02:05 ".
		return String.format("%02d:%02d:%02d ", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	@Test
	public void r4PlaysTheRecordingsFramesInOrderWithItsVoice() throws Exception {
		String caseNo = "201501010003";
		String recording = record(caseNo, 12);
		// A little-endian view of the file's head; the int at offset 14 is the base that both
		// expected times subtract.
		ByteBuffer head = ByteBuffer.wrap(Files.readAllBytes(new File(recording).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		play(caseNo, recording);
		assertTrue(Host.await(() -> watch() || player.finished, 20000));
		Host.idle(0);
		// Whole seconds between the ints at offsets 5 and 14.
		assertEquals(clock((head.getInt(5) - head.getInt(14)) / 1000), player.totalTimeText.getText().toString());
		assertEquals(clock((lastFrameTime - head.getInt(14)) / 1000), player.playTimeText.getText().toString());
		assertEquals(100, player.seekBar.getProgress());
		assertEquals(0, (int) frames.get(0));
		// Frames may be skipped, but the last one seen must be 10 or 11 and the indexes must rise
		// strictly.
		assertTrue(frames.toString(), frames.get(frames.size() - 1) >= 10);
		for (int i = 1; i < frames.size(); i++) {
			assertTrue(frames.toString(), frames.get(i) > frames.get(i - 1));
		}

		// the 500 Hz tone, decoded: a sign change each 8 samples at 8 kHz, and about its loudness
		byte[] pcm = played();
		// At least 50 blocks of 320 bytes, one second of decoded 8 kHz audio.
		assertTrue(pcm.length >= 320 * 50);
		int crossings = 0;
		double energy = 0;
		for (int i = 2; i < pcm.length; i += 2) {
			// Samples are rebuilt little-endian, with the low byte masked so it does not extend
			// its sign.
			short before = (short) ((pcm[i - 2] & 0xFF) | pcm[i - 1] << 8), now = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8);
			crossings += (before < 0) != (now < 0) ? 1 : 0;
			energy += now * (double) now;
		}
		// 16 samples per cycle with two sign changes gives 0.125 per sample.
		assertEquals(0.125, crossings / (pcm.length / 2.0), 0.01);
		// The RMS of a sine with amplitude 8000 is 8000/sqrt(2), about 5657; the margin of 1500
		// allows for codec loss.
		assertEquals(8000 / Math.sqrt(2), Math.sqrt(energy / (pcm.length / 2)), 1500);
	}

	@Test
	public void r4PauseStopsPictureAndVoiceAndASeekMovesToThatPoint() throws Exception {
		String caseNo = "201501010003";
		String recording = record(caseNo, 12);
		play(caseNo, recording);
		// Plays until frame 2 is shown, then pauses.
		assertTrue(Host.await(() -> watch() || frames.contains(2), 20000));
		player.findViewById(R.id.imageButton_play).performClick();
		// Snapshots are taken after 300 ms to let the pause settle; over a further second neither
		// the frames nor the audio length may change.
		Thread.sleep(300);
		Host.await(this::watch, 0);
		List<Integer> paused = new ArrayList<Integer>(frames);
		int voice = played().length;
		Thread.sleep(1000);
		Host.await(this::watch, 0);
		assertEquals(paused, frames);
		assertEquals(voice, played().length);
		// The pause came right after frame 2, so it stops at frame 4 or earlier.
		assertTrue(paused.toString(), paused.get(paused.size() - 1) <= 4);

		// drawn to three quarters of the bar: the rest plays from the frame there on
		SeekBar seek = player.seekBar;
		// x lies three quarters of the way along the track, inside the paddings.
		float x = seek.getPaddingLeft() + 0.75f * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()), y = seek.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		seek.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		player.findViewById(R.id.imageButton_play).performClick();
		assertTrue(Host.await(() -> watch() || player.finished, 20000));
		// Three quarters of the 12 frames is near index 9; the first frame after the seek has to
		// be 8 or later.
		assertTrue(frames.toString(), frames.size() > paused.size() && frames.get(paused.size()) >= 8);
		assertTrue(played().length > voice);
	}
}
