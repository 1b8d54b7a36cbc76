/*
 * Drives the media features of the video session under Robolectric, with native graphics so that
 * bitmaps really decode and single pixels can be read. Each test reuses VideoSessionTest's setup,
 * teardown and registration path through a composed instance. It then acts on UI_Video, the
 * settings screen or the stub back end, and polls with Host.await until the effect shows on the
 * stub server, in files under Pic/ or Bill/, or in views. yellow, shown, startsWith and next
 * inspect those results: watermark pixels, displayed frames, a file header and JPEG boundaries
 * inside a recording. tearDown runs the session's teardown first, then resets static flags and,
 * only if a player was opened, waits for its threads to end.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.pelderio.smartvideophone.network.GlobalState;
import com.pelderio.smartvideophone.stream.StoreFileThread;
import com.pelderio.smartvideophone.stream.UploadBeatThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** V5, V8, V9, V10, V11: photos, the gallery, the agent's video, the recording and the case number in the video session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMediaTest {
	private static final String PHONE = "13800000001";
	private static final String DEVICE = "860000000000001";

	/**
	 * A helper instance rather than a running test: its setUp, startSession and tearDown are
	 * called directly, and its video field is copied after startSession, so both classes share one
	 * session path.
	 */
	private final VideoSessionTest session = new VideoSessionTest();
	private UI_Video video;
	/**
	 * Only the recording test sets this; tearDown waits for the playback threads only when it is
	 * non-null.
	 */
	private UI_VideoPlay player;

	@Before
	public void setUp() throws Exception {
		session.setUp();
	}

	@After
	public void tearDown() throws Exception {
		session.tearDown();
		// Both flags are static, so they are cleared here instead of being left set for the next
		// test.
		GlobalState.webVideoRunning = false;
		StoreFileThread.recording = false;
		if (player != null) {
			// Clears the player's playing flag, then waits up to 10 s for no thread of the four
			// playback classes to remain; the wait's result is not asserted.
			player.playing = false;
			Host.await(() -> Host.threadsEnded(VideoTimingThread.class.getName(), VideoDecodeThread.class.getName(),
					VoiceDecodeThread.class.getName(), AudioPlayThread.class.getName()), 10000);
		}
	}

	private void startSession() throws Exception {
		session.startSession();
		video = session.video;
	}

	/**
	 * Messages the stub back end got from DEVICE under the given command number, in arrival order.
	 */
	private static List<String> received(int cmd) {
		return Host.backend.received(DEVICE, cmd);
	}

	/** The pictures saved under Pic/. */
	private static List<String> saved() {
		// listFilesWithExt is assigned to a List<String> without a checked type, hence the
		// suppression on the local variable.
		@SuppressWarnings("unchecked")
		List<String> pictures = AppUtils.listFilesWithExt("Pic", ".jpg");
		return pictures;
	}

	/** How many pixels of the rectangle are yellow, as the watermark's text. */
	private static int yellow(Bitmap picture, int left, int top, int right, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				int c = picture.getPixel(x, y);
				// Reads the ARGB int by shifting: bits 16-23 red, 8-15 green, 0-7 blue, with alpha
				// ignored; 0xFFFFFF00 counts, while white 0xFFFFFFFF fails on blue. The rectangle
				// is half-open, so right and bottom are excluded.
				n += (c >> 16 & 0xFF) > 180 && (c >> 8 & 0xFF) > 180 && (c & 0xFF) < 70 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void v5ThePhotoButtonFocusesShootsWatermarksSavesAndUploadsThePicture() throws Exception {
		// Turns on the GPS option in settings before the session starts, as the watermark's second
		// line is checked below.
		Activity settings = Host.launch(new Intent(Host.app(), UI_User_Set.class));
		settings.findViewById(R.id.imageView_gps).performClick();
		startSession();
		// The stub's current case for PHONE; its files map collects uploaded pictures and its
		// number prefixes saved file names.
		StubServer.Case open = Host.backend.openCaseOf(PHONE);
		Host.scene(0);
		video.findViewById(R.id.m_btn_VideoPhoto).performClick();
		// The click only asks the camera to focus; reporting a successful focus here is what lets
		// the shot and the toast follow.
		Host.focus(UI_Video.camera, true);
		assertEquals("拍照成功", ShadowToast.getTextOfLatestToast());
		// Waits for exactly one upload in the case and exactly one .jpg in Pic/, both needed
		// before comparing them.
		assertTrue(Host.await(() -> open.files.size() == 1 && saved().size() == 1, 10000));

		byte[] sent = open.files.values().iterator().next();
		File file = new File(saved().get(0));
		// Expects the case number followed by 14 digits, e.g. number + "20250101120000.jpg".
		assertTrue(file.getName(), file.getName().matches(open.number + "\\d{14}\\.jpg"));
		// The uploaded bytes equal the saved file, so the watermark is applied before both the
		// save and the upload.
		assertArrayEquals(sent, Files.readAllBytes(file.toPath()));
		Bitmap picture = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(640, picture.getWidth());
		assertEquals(480, picture.getHeight());
		// the camera saw Host.picture(640, 480, 0): no yellow; the watermark adds the blue icon
		// left of the time (baseline y 420) and GPS (440) lines, drawn in yellow from x 440
		int icon = picture.getPixel(390, 430);
		// Blue: red below 60 and blue above 150; the hex value is the failure message.
		assertTrue(Integer.toHexString(icon), (icon >> 16 & 0xFF) < 60 && (icon & 0xFF) > 150);
		assertTrue(yellow(picture, 440, 405, 640, 422) > 50);
		assertTrue(yellow(picture, 440, 425, 640, 442) > 50);
		// Nothing above y 380 is yellow, so the watermark stays in the bottom band.
		assertEquals(0, yellow(picture, 0, 0, 640, 380));
	}

	@Test
	public void v5APhotoTheBackEndRefusesStaysOnThePhoneAndIsNotSentAgain() throws Exception {
		startSession();
		// A freshly started stub replaces the back end after registration; photosRefused records
		// the uploads it turned away.
		Host.backend = StubServer.start();
		video.findViewById(R.id.m_btn_VideoPhoto).performClick();
		Host.focus(UI_Video.camera, true);
		assertTrue(Host.await(() -> !Host.backend.photosRefused().isEmpty() && saved().size() == 1, 10000));
		long length = new File(saved().get(0)).length();
		Thread.sleep(2000);
		// Two seconds later there is still exactly one refused entry, phone#device#device#length#;
		// with a 35000-byte file it would end "#35000#". A second entry would mean the photo was
		// sent again.
		assertEquals(Collections.singletonList(PHONE + "#" + DEVICE + "#" + DEVICE + "#" + length + "#"),
				Host.backend.photosRefused());
	}

	@Test
	public void v5AnUnansweredPhotoUploadIsClosedAndSentAgain() throws Exception {
		startSession();
		StubServer.Case open = Host.backend.openCaseOf(PHONE);
		// The stub holds the upload without answering; the test waits up to 30 s for the file to
		// arrive anyway, then checks the held connection was closed.
		Host.backend.holdPhoto = true;
		video.findViewById(R.id.m_btn_VideoPhoto).performClick();
		Host.focus(UI_Video.camera, true);
		assertTrue(Host.await(() -> open.files.size() == 1, 30000));
		assertTrue(Host.backend.heldPhotoClosed);
	}

	@Test
	public void v8TheGalleryButtonShowsThisCasesPicturesAtTheNewest() throws Exception {
		startSession();
		String number = Host.backend.openCaseOf(PHONE).number;
		// The first name starts with this case's number; the gallery later lists 2 of the 3
		// pictures, so the second name is not counted as this case's.
		for (String name : new String[] { number + "20250101120000.jpg", "20150101000120250101120000.jpg" }) {
			try (FileOutputStream out = new FileOutputStream(AppUtils.getPicFilePath(name))) {
				// A blank 320x240 JPEG, so its width tells it apart from the 640-wide shot taken
				// below.
				Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
		}
		// The agent's control string leads to a shot: the app acks it with MCPS0OK1$ under 13, and
		// the photo is taken once focus succeeds.
		assertTrue(Host.backend.sendControl(DEVICE, "CMPS000$"));
		assertTrue(Host.await(() -> received(13).contains("MCPS0OK1$"), 10000));
		Host.focus(UI_Video.camera, true);
		assertTrue(Host.await(() -> saved().size() == 3, 10000));

		View button = video.findViewById(R.id.m_btn_file);
		button.performClick();
		mPhotoGallery gallery = video.gallery;
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// Two pictures: the file written with this case's number and the new shot.
		assertEquals(2, gallery.getAdapter().getCount());
		View shown = gallery.getAdapter().getView(gallery.getSelectedItemPosition(), null, gallery);
		Bitmap picture = ((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap();
		// The selected item is the newest picture: 640 wide, so it is the shot just taken and not
		// one of the 320-wide files.
		assertEquals(640, picture.getWidth());
		// The same button toggles, so a second click hides the gallery.
		button.performClick();
		assertEquals(View.INVISIBLE, gallery.getVisibility());
	}

	/** The agent's frame that the review view shows, or null. */
	private static Bitmap shown(ImageView review) {
		Drawable image = review.getDrawable();
		// Null while no bitmap is set, so awaits can poll before the first frame arrives.
		return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
	}

	@Test
	public void v9TheAgentsVideoShowsFrameByFrameAndStopHidesIt() throws Exception {
		startSession();
		ImageView review = (ImageView) video.findViewById(R.id.imgview_review);
		assertTrue(Host.backend.startAgentVideo(DEVICE, "agent7"));
		assertTrue(Host.await(() -> review.getVisibility() == View.VISIBLE && shown(review) != null, 10000));
		// The review view is stretched to the activity's screen width.
		assertEquals(video.screenWidth, review.getLayoutParams().width);
		Bitmap first = shown(review);
		assertEquals(320, first.getWidth());
		assertEquals(240, first.getHeight());
		int colour = first.getPixel(160, 120);
		// Waits for the centre pixel to change, which shows that a later frame has replaced the
		// first.
		assertTrue(Host.await(() -> shown(review).getPixel(160, 120) != colour, 10000));
		// The request the app sent for the agent's stream: agent id, then #, then the device.
		assertEquals(Collections.singletonList("agent7#" + DEVICE), Host.backend.agentVideo(DEVICE).requests);

		assertTrue(Host.backend.stopAgentVideo(DEVICE));
		assertTrue(Host.await(() -> review.getVisibility() == View.INVISIBLE, 10000));
		int frames = Host.backend.agentVideo(DEVICE).frames;
		Thread.sleep(500);
		// After stop, the stub's frame count stays the same for 500 ms, so no more frames are
		// fetched.
		assertEquals(frames, Host.backend.agentVideo(DEVICE).frames);
	}

	@Test
	public void v10WithVideoStoreOnTheSessionRecordsItsFramesForThePlayer() throws Exception {
		Activity settings = Host.launch(new Intent(Host.app(), UI_User_Set.class));
		// Turns on the video-store option before the session, which makes the session write a
		// recording.
		settings.findViewById(R.id.imageView_video).performClick();
		startSession();
		String number = Host.backend.openCaseOf(PHONE).number;
		assertTrue(Host.backend.startVideo(DEVICE));
		assertTrue(Host.await(() -> received(21).contains("200") && UploadBeatThread.running, 10000));
		VideoSessionTest.preview(2000);
		assertTrue(Host.backend.stopVideo(DEVICE));
		// Waits for the stop ack "200" under 22 and for the stream to finish before looking for
		// the recording.
		assertTrue(Host.await(() -> received(22).contains("200") && video.videoStream.isFinished(), 10000));
		@SuppressWarnings("unchecked")
		List<String> recordings = AppUtils.listFilesWithExt("Bill", ".h264");
		assertEquals(1, recordings.size());
		File recording = new File(recordings.get(0));
		// Bill/ holds one file named case number, dash, 14 digits, .h264.
		assertTrue(recording.getName(), recording.getName().matches(number + "-\\d{14}\\.h264"));
		// The file counts as complete only once it begins with the Etime tag, so the test polls
		// until it does.
		assertTrue(Host.await(() -> startsWith(recording, "Etime"), 10000));

		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(recording.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Header layout: "Etime" at 0-4, end time at 5-8, "Stime" at 9-13, start time at 14-17,
		// then entries from 18, each "Mtime", a 4-byte time and a JPEG; all ints are
		// little-endian.
		int end = file.getInt(5), start = file.getInt(14);
		assertEquals("Stime", new String(file.array(), 9, 5, StandardCharsets.US_ASCII));
		List<Integer> times = new ArrayList<Integer>();
		// Each entry's JPEG starts 9 bytes after its tag, and next returns the byte after its FF
		// D9. If the first entry is at 18 and FF D9 sits at 1025-1026, the next tag is at 1027.
		for (int at = 18; at < file.limit(); at = next(file.array(), at + 9)) {
			assertEquals("Mtime", new String(file.array(), at, 5, StandardCharsets.US_ASCII));
			times.add(file.getInt(at + 5));
			Bitmap frame = BitmapFactory.decodeByteArray(file.array(), at + 9, next(file.array(), at + 9) - at - 9);
			assertEquals(320, frame.getWidth());
		}
		// About 2 s of preview must give at least 3 stored frames.
		assertTrue(times.toString(), times.size() >= 3);
		// The recording holds no more frames than the back end received; the wait lets the stub's
		// count catch up.
		assertTrue(Host.await(() -> times.size() <= Host.backend.video(DEVICE).frames, 10000));
		// Frame times fall within the header's range: the first is not before start and the last
		// is not after end.
		assertTrue(times.get(0) - start >= 0 && end - times.get(times.size() - 1) >= 0);

		Intent play = new Intent(Host.app(), UI_VideoPlay.class).putExtra("JPG_path", recording.getPath());
		// The player gets the recording path under JPG_path; pressing play must show a 320-wide
		// frame.
		player = (UI_VideoPlay) Host.launch(play);
		player.findViewById(R.id.imageButton_middle_play).performClick();
		assertTrue(Host.await(() -> shown(player.showImage) != null, 10000));
		assertEquals(320, shown(player.showImage).getWidth());
	}

	private static boolean startsWith(File file, String text) {
		try {
			byte[] bytes = Files.readAllBytes(file.toPath());
			// Returns false for a short file or a failed read, so an await keeps polling while the
			// file is missing or still being written.
			return bytes.length >= text.length() && new String(bytes, 0, text.length(), StandardCharsets.US_ASCII).equals(text);
		} catch (IOException e) {
			return false;
		}
	}

	/** Where the JPEG that starts at from ends (after its FF D9). */
	private static int next(byte[] bytes, int from) {
		// Checks each pair (i-1, i), starting with the pair at from; with no end marker it returns
		// the array length, which ends the caller's loop.
		for (int i = from + 1; i < bytes.length; i++) {
			if (bytes[i - 1] == (byte) 0xFF && bytes[i] == (byte) 0xD9) {
				return i + 1;
			}
		}
		return bytes.length;
	}

	@Test
	public void v11TheAgentsCaseNumberIsSavedAndItsBillFileWritten() throws Exception {
		startSession();
		// the agent gives the phone's claim a new case, with its place
		Host.backend.openCase(PHONE);
		StubServer.Case renumbered = Host.backend.openCaseOf(PHONE);
		renumbered.position = "东城区";
		File bill = new File(AppUtils.getBillFilePath(renumbered.number + ".txt"));
		// The bill file must not exist beforehand, so its appearance proves the message wrote it.
		assertFalse(bill.exists());
		assertTrue(Host.backend.sendCaseNumber(renumbered.number, 13));
		assertTrue(Host.await(bill::exists, 10000));
		assertEquals(renumbered.number, AppUtils.getPrefString(Host.app(), "str_anjian", ""));
		// The preference keyed by the case number holds time#position#; here the position is the
		// one set above.
		assertEquals(renumbered.time + "#东城区#", AppUtils.getPrefString(Host.app(), renumbered.number, ""));
		assertEquals(renumbered.number, video.caseNumber);

		// the status form (type 26) names the device and the case
		Host.backend.openCase(PHONE);
		StubServer.Case next = Host.backend.openCaseOf(PHONE);
		assertTrue(Host.backend.sendCaseNumber(next.number, 26));
		assertTrue(Host.await(() -> next.number.equals(video.caseNumber), 10000));
		assertEquals(next.number, AppUtils.getPrefString(Host.app(), "str_anjian", ""));
		// This case has no position, so the stored value is the time followed by two empty fields,
		// time##.
		assertEquals(next.time + "##", AppUtils.getPrefString(Host.app(), next.number, ""));
		// Only the type 26 message is checked for storing the device under str_shebei.
		assertEquals(DEVICE, AppUtils.getPrefString(Host.app(), "str_shebei", ""));
	}
}
