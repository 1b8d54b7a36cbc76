/*
 * Tests the video session and also serves other test classes as a helper. startSession registers
 * the phone on UI_Home with the code the stub recorded, waits for CaseNumThread and for the back
 * end to tie the device to the phone, and has the stub open a case. It then launches the UI_Video
 * intent the app started and waits until the device is online with a message under 26. Tests then
 * act as the agent through Host.backend, with control strings, video start and stop and fresh
 * servers, and poll with Host.await for acks, camera parameters, views or thread state. tearDown
 * closes a live activity, stops the timer, clears the static running flags and the shared socket,
 * so the next test starts with those loops signalled to stop.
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
import android.content.res.Configuration;
import android.hardware.Camera;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderio.smartvideophone.network.CaseNumThread;
import com.pelderio.smartvideophone.network.DeviceMessage;
import com.pelderio.smartvideophone.network.MessageRecvThread;
import com.pelderio.smartvideophone.network.TimeThread;
import com.pelderio.smartvideophone.stream.MsgReceiveThread;
import com.pelderio.smartvideophone.stream.UploadBeatThread;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

import stubserver.StubServer;

/** V1, V2, V4, V6, V7, V9, V12, V13, V14: the video session with the agent, opened from a registration path. */
@RunWith(RobolectricTestRunner.class)
public class VideoSessionTest {
	private static final String PHONE = "13800000001";
	private static final String DEVICE = "860000000000001";

	private UI_Home home;
	/**
	 * Package-visible so VideoMediaTest and VoiceTest can reach the activity after calling
	 * startSession.
	 */
	UI_Video video;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() {
		// v13 already closes the activity itself, so it is closed here only if still alive.
		if (video != null && !video.isDestroyed()) {
			Host.close(video);
		}
		TimeThread.stopTimer();
		CaseNumThread.running = false;
		MessageRecvThread.running = false;
		MsgReceiveThread.running = false;
		UploadBeatThread.running = false;
		// These flags and the socket are static, so they outlive a test unless reset here.
		DeviceMessage.setSocket(null);
	}

	/** H3's path: the phone registers on UI_Home, the agent opens its case, UI_Video starts and shows the camera. */
	void startSession() throws Exception {
		home = (UI_Home) Host.launch(new Intent(Host.app(), UI_Home.class));
		home.findViewById(R.id.button_line).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_phonenum)).setText(PHONE);
		dialog.findViewById(R.id.imageButton_getnum).performClick();
		// Waits for the stub to have a verification code for PHONE, then types that code into the
		// dialog.
		assertTrue(Host.await(() -> Host.backend.lastCode(PHONE) != null, 10000));
		((EditText) dialog.findViewById(R.id.editText_regnum)).setText(Host.backend.lastCode(PHONE));
		dialog.findViewById(R.id.imageButton_ok).performClick();
		// Waits both for the app's CaseNumThread to run and for the stub to map DEVICE to a phone
		// before opening the case.
		assertTrue(Host.await(() -> CaseNumThread.running && Host.backend.phoneOf(DEVICE) != null, 10000));
		Host.backend.openCase(PHONE);
		// The activity start the app made is captured and launched here by the test; null means
		// nothing was started within 10 s.
		Intent next = Host.awaitStarted(10000);
		assertNotNull(next);
		video = (UI_Video) Host.launch(next);
		// Gives the activity its surfaces, after which the camera has a preview display, as v1
		// checks.
		Host.showSurfaces(video);
		// Any message under 26 will do here; v1 checks its content.
		assertTrue(Host.await(() -> Host.backend.isOnline(DEVICE) && !received(26).isEmpty(), 10000));
	}

	private static List<String> received(int cmd) {
		return Host.backend.received(DEVICE, cmd);
	}

	/** The agent's control string; waits until the app has handled it, as its ack (if any) or the change shows. */
	private void control(String text, BooleanSupplier done) throws Exception {
		assertTrue(Host.backend.sendControl(DEVICE, text));
		// The control string is the failure message, so a timeout names the step that failed.
		assertTrue(text, Host.await(done, 10000));
	}

	private boolean acked(String... acks) {
		// Compares the full ordered list of acks under 13, so each later check repeats all earlier
		// acks.
		return received(13).equals(Arrays.asList(acks));
	}

	/** The camera delivers frames for about ms, 40 ms apart, as the app's uploader runs. */
	static void preview(long ms) throws Exception {
		// Pushes one frame, idles the main looper, then sleeps 40 ms; 3000 ms gives about 75
		// frames, fewer if rounds run slow.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(40)) {
			Host.previewFrame(UI_Video.camera);
			Host.idle(0);
		}
	}

	@Test
	public void v1OpensLandscapeWithPreviewMusicRegistrationHeartbeatsAndStatusQuery() throws Exception {
		System.gc(); // what earlier tests left is closed first
		// Counts half-closed sockets on the message port before the session; the later check needs
		// the count not to grow.
		long open = Host.halfClosed(StubServer.MESSAGE_PORT);
		startSession();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, video.getResources().getConfiguration().orientation);
		assertTrue(shadowOf(UI_Video.camera).isPreviewing());
		assertNotNull(shadowOf(UI_Video.camera).getPreviewDisplay());
		assertTrue(video.mediaPlayer.isPlaying());
		assertEquals(Collections.singletonList(DEVICE), received(11));
		assertTrue(received(26).contains(DEVICE + "#phoneonline#" + PHONE));
		// The status query under 0x29 may arrive later, so it is awaited; it must name the device
		// in DevHard.
		assertTrue(Host.await(() -> !received(0x29).isEmpty(), 10000));
		assertTrue(received(0x29).get(0).contains("<DevHard>" + DEVICE + "</DevHard>"));
		// The message receive thread ends, and afterwards no extra half-closed socket is left on
		// that port.
		assertTrue(Host.await(() -> Host.threadsEnded(MsgReceiveThread.class.getName()), 10000));
		assertTrue(Host.halfClosed(StubServer.MESSAGE_PORT) <= open);
		// Messages under 9 carrying the device arrive while the session runs.
		assertTrue(Host.await(() -> received(9).contains(DEVICE), 10000));
	}

	@Test
	public void v2SendsTheCameraPreviewAsJpegFramesWhileTheAgentWantsVideo() throws Exception {
		startSession();
		assertTrue(Host.backend.startVideo(DEVICE));
		assertTrue(Host.await(() -> received(21).contains("200") && UploadBeatThread.running, 10000));
		preview(3000);
		// At least 8 frames must reach the stub, and the last one is read with ImageIO to check
		// its size.
		assertTrue(Host.await(() -> Host.backend.video(DEVICE).frames >= 8, 10000));
		StubServer.Video sent = Host.backend.video(DEVICE);
		BufferedImage frame = ImageIO.read(new ByteArrayInputStream(sent.jpeg));
		assertEquals(320, frame.getWidth());
		assertEquals(240, frame.getHeight());
		// sent.time is compared with the current millis cast to int, and must be within a minute.
		assertTrue(Math.abs((int) System.currentTimeMillis() - sent.time) < 60000);
		// past the client's 40 KiB window: the beats kept it sending
		assertTrue(sent.frames * sent.jpeg.length > 48 * 1024);

		assertTrue(Host.backend.stopVideo(DEVICE));
		// After the stop ack under 22, the stream finishes; 500 ms more of preview must not add
		// frames.
		assertTrue(Host.await(() -> received(22).contains("200") && video.videoStream.isFinished(), 10000));
		int frames = Host.backend.video(DEVICE).frames;
		preview(500);
		assertEquals(frames, Host.backend.video(DEVICE).frames);
	}

	@Test
	public void v2UplinkRefusesADeviceTheBackEndDoesNotKnow() throws Exception {
		startSession();
		// A freshly started stub replaces the back end; the app reconnects and is seen online
		// again before video starts.
		Host.backend = StubServer.start();
		assertTrue(Host.await(() -> Host.backend.isOnline(DEVICE), 10000));
		long open = Host.halfClosed(StubServer.VIDEO_UP_PORT);
		assertTrue(Host.backend.startVideo(DEVICE));
		assertTrue(Host.await(() -> received(21).contains("200"), 10000));
		// The ack still arrives on the message channel, but the uplink stream ends without
		// running.
		assertTrue(Host.await(() -> video.videoStream.isFinished() && !video.videoStream.isRunning(), 10000));
		// Within 500 ms the video port has no more half-closed sockets than before, so the refused
		// connection is fully closed.
		assertTrue(Host.await(() -> Host.halfClosed(StubServer.VIDEO_UP_PORT) <= open, 500));
		preview(500);
		assertEquals(0, Host.backend.video(DEVICE).frames);
		// No frames were stored, and the beat thread never stays running.
		assertFalse(UploadBeatThread.running);
	}

	@Test
	public void v2AStartWhileSendingReconnectsWithOneBeatReader() throws Exception {
		startSession();
		assertTrue(Host.backend.startVideo(DEVICE));
		assertTrue(Host.await(() -> UploadBeatThread.running, 10000));
		preview(1000);
		// A second start arrives while frames are flowing; after 3 s more exactly one live thread
		// has a stack frame from UploadBeatThread.
		assertTrue(Host.backend.startVideo(DEVICE));
		preview(3000);
		assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(UploadBeatThread.class.getName()))).count());
	}

	@Test
	public void v9AnAgentVideoOfferWithABadPortKeepsTheMessageChannel() throws Exception {
		startSession();
		// A raw message 24 with host and port, ending in a space; the control string after it must
		// still be acked, so the message channel still works.
		assertTrue(Host.backend.send(DEVICE, 24, 1, "w1:" + Host.LOCAL + ":" + StubServer.VIDEO_DOWN_PORT + " "));
		control("CMVF200$", () -> acked("MCVF2OK1$"));
	}

	@Test
	public void v4AppliesTheAgentsControlStringsAndAcknowledgesThem() throws Exception {
		startSession();
		Camera camera = UI_Video.camera;
		control("CMVF200$", () -> acked("MCVF2OK1$"));
		// After CMVF200$ the frame rate reads 11.
		assertEquals(11, video.frameRate);
		// The resolution change is awaited through the preview size, since the width becoming 640
		// is the sign it was applied.
		control("CMVR200$", () -> camera.getParameters().getPreviewSize().width == 640);
		assertEquals(480, camera.getParameters().getPreviewSize().height);
		control("CMVQ200$", () -> video.jpegQuality == 50);
		control("CMVL000$", () -> acked("MCVF2OK1$", "MCVL0OK1$"));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		control("CMVL100$", () -> received(13).size() == 3);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		// CMPR300$ sets the picture width to 800; CMPR400$ is acked as MCPR4NG1$ and leaves it at
		// 800.
		control("CMPR300$", () -> received(13).size() == 4);
		assertEquals(800, camera.getParameters().getPictureSize().width);
		control("CMPR400$", () -> received(13).size() == 5);
		assertEquals(800, camera.getParameters().getPictureSize().width);
		View shutter = video.findViewById(R.id.m_btn_VideoPhoto);
		// CMOS000$ disables the shutter button and CMOS100$ enables it again.
		control("CMOS000$", () -> !shutter.isEnabled());
		control("CMOS100$", shutter::isEnabled);
		TextView info = (TextView) video.findViewById(R.id.txt_info);
		// A CMMS string puts its text into the info view.
		control("CMMS0请拍摄车头0$", () -> info.getText().toString().equals("请拍摄车头"));
		ImageView up = (ImageView) video.findViewById(R.id.imageView_icon_up);
		control("CMcontrolU0$", () -> up.getVisibility() == View.VISIBLE);
		TextView rec = (TextView) video.findViewById(R.id.textView_RecFlag);
		control("CMVS000$", () -> rec.getText().toString().equals("视频录制中……"));
		// recording before the agent starts the uplink: frames wait, then are dropped
		preview(500);
		// The stop must both change the label and bring the ack count to nine.
		control("CMVS100$", () -> rec.getText().toString().equals("停止录制") && received(13).size() == 9);
		assertEquals(Arrays.asList("MCVF2OK1$", "MCVL0OK1$", "MCVL1OK1$", "MCPR3OK1$", "MCPR4NG1$", "MCOS0OK1$",
				"MCOS1OK1$", "MCVS0OK1$", "MCVS1OK1$"), received(13));
	}

	@Test
	public void v4IgnoresAControlStringShorterThanEightCharacters() throws Exception {
		startSession();
		// CMVL0$ has six characters; it gets no ack and does not switch on the torch.
		assertTrue(Host.backend.sendControl(DEVICE, "CMVL0$"));
		// CMVF700$ is acked first, so the ack list holds only its ack.
		control("CMVF700$", () -> !received(13).isEmpty());
		assertEquals(Collections.singletonList("MCVF7OK1$"), received(13));
		// After CMVF700$ the frame rate reads 1.
		assertEquals(1, video.frameRate);
		assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(UI_Video.camera.getParameters().getFlashMode()));
	}

	@Test
	public void v6TheTorchButtonSwitchesTheFlash() throws Exception {
		startSession();
		View torch = video.findViewById(R.id.imageButton_light);
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, UI_Video.camera.getParameters().getFlashMode());
		// Each click switches the flash and the button's background between flashclose and
		// flashopen.
		assertEquals(R.drawable.flashclose, shadowOf(torch.getBackground()).getCreatedFromResId());
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, UI_Video.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flashopen, shadowOf(torch.getBackground()).getCreatedFromResId());
	}

	@Test
	public void v7TheGuidePanelSlidesOutAndInAndAGuideShowsItsOverlay() throws Exception {
		startSession();
		BounceListView panel = (BounceListView) video.findViewById(R.id.listView);
		ImageView overlay = (ImageView) video.findViewById(R.id.m_image_guide);
		View toggle = video.findViewById(R.id.m_btn_anim);
		assertTrue(panel.isShown());
		int height = panel.getHeight();
		// Clicking item 4 shows the overlay with the guide_chejia drawable.
		panel.performItemClick(panel, 4, 4);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(R.drawable.guide_chejia, shadowOf(overlay.getDrawable()).getCreatedFromResId());

		// The toggle hides the overlay and starts the panel's animation; after 1200 ms of frames,
		// listShown is false, the animation is cleared and the height is unchanged.
		toggle.performClick();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertNotNull(panel.getAnimation());
		Host.frames(video, 1200);
		assertFalse(video.listShown);
		assertNull(panel.getAnimation());
		assertEquals(height, panel.getHeight());
		// A second toggle runs the reverse animation and sets listShown back to true.
		toggle.performClick();
		assertNotNull(panel.getAnimation());
		Host.frames(video, 1200);
		assertTrue(video.listShown);
		assertNull(panel.getAnimation());
	}

	@Test
	public void v12SignalGpsFixAndDeviceReachTheBackEnd() throws Exception {
		Activity settings = Host.launch(new Intent(Host.app(), UI_User_Set.class));
		// Turns on the GPS option so that the fix is reported under 5.
		settings.findViewById(R.id.imageView_gps).performClick();
		startSession();
		Host.idle(1500);
		assertTrue(Host.await(() -> received(25).contains(DEVICE), 10000));
		TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(TelephonyManager.class);
		shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
		String signal = DEVICE + "#signal#-73";
		assertTrue(Host.await(() -> received(26).contains(signal), 10000));
		// the report thread sends the fix, and the signal again, on its next round (24 s)
		assertTrue(Host.await(() -> received(5).contains("116.40741,39.90421"), 40000));
		// The same signal string appears twice: once on the change and once on the report round.
		assertTrue(Host.await(() -> Collections.frequency(received(26), signal) == 2, 10000));
	}

	@Test
	public void v13ExitLogsOutEndsTheSessionAndReturnsHome() throws Exception {
		startSession();
		assertTrue(Host.backend.startVideo(DEVICE));
		assertTrue(Host.await(() -> UploadBeatThread.running, 10000));
		// Counts the messages under 9 so far; at least two more must arrive before the device goes
		// offline.
		int beats = received(9).size();
		video.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前正在理赔，是否确认退出？", shadowOf(exit).getMessage().toString());
		// Confirming the exit dialog finishes the activity and releases the media player.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertTrue(video.isFinishing());
		assertNull(video.mediaPlayer);
		// Closing the activity takes the device offline with a phoneoffline message and clears the
		// camera and the shared socket.
		Host.close(video);
		assertTrue(Host.await(() -> !Host.backend.isOnline(DEVICE), 10000));
		assertTrue(received(26).contains(DEVICE + "#phoneoffline#" + PHONE));
		assertTrue(received(9).size() >= beats + 2);
		assertNull(UI_Video.camera);
		assertNull(DeviceMessage.getSocket());
		assertTrue(Host.await(() -> video.videoStream.isFinished() && !UploadBeatThread.running, 10000));
		assertFalse(home.isFinishing());
		// UI_Home stays open and nothing new is started, so the user lands back home.
		assertNull(Host.nextStarted());
	}

	@Test
	public void v14ConfigsLongPressOpensTheCameraSelfTest() throws Exception {
		Activity config = Host.launch(new Intent(Host.app(), UI_Config.class));
		// A long click, not a plain click, on the apply button starts UI_VideoTest.
		config.findViewById(R.id.button_apply).performLongClick();
		Intent next = Host.nextStarted();
		assertEquals(UI_VideoTest.class.getName(), next.getComponent().getClassName());
		Activity test = Host.launch(next);
		Host.showSurfaces(test);
		assertTrue(shadowOf(UI_VideoTest.camera).isPreviewing());
		test.findViewById(R.id.m_btn_VideoPhoto).performClick();
		// The shutter click shows a toast, and the camera keeps preview width 320, picture width
		// 640 and flash off.
		assertEquals("测试结束，硬件正常！", ShadowToast.getTextOfLatestToast());
		Camera.Parameters camera = UI_VideoTest.camera.getParameters();
		assertEquals(320, camera.getPreviewSize().width);
		assertEquals(640, camera.getPictureSize().width);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getFlashMode());
		Host.close(test);
		// Closing the activity releases the camera, leaving the static field null.
		assertNull(UI_VideoTest.camera);
	}
}
