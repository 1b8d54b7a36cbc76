/*
 * Checks two-way voice in the video session on top of VideoSessionTest. setUp feeds the shadow
 * microphone a 400 Hz tone and appends every PCM buffer written to an AudioTrack into played,
 * under its lock, because audio threads write while the test reads. The main test waits for enough
 * uploaded iLBC frames (38 bytes each) and played PCM (320 bytes per frame). It decodes the upload
 * with the app's Codec and checks each direction's tone with assertTone. tearDown stops
 * AudioController and waits for the five audio thread classes before the session teardown, then
 * clears the microphone source.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.pelderio.audio.control.AudioController;
import com.pelderio.audio.thread.DownloadThread;
import com.pelderio.audio.thread.EncodeThread;
import com.pelderio.audio.thread.PlayThread;
import com.pelderio.audio.thread.RecordThread;
import com.pelderio.audio.thread.UploadThread;
import com.pelderio.smartvideophone.tianan.Codec;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** V3: two-way voice between the agent and the phone in the video session. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	private static final String PHONE = "13800000001";
	private static final String DEVICE = "860000000000001";
	/** The pitch that the phone's microphone hears. */
	private static final int PHONE_TONE_HZ = 400;

	private final VideoSessionTest session = new VideoSessionTest();
	/**
	 * Collects everything played; read only through played(), which copies under the same lock.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		session.setUp();
		Host.microphone(PHONE_TONE_HZ);
		ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
			synchronized (played) {
				played.write(pcm, 0, pcm.length);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		AudioController.stop();
		Host.await(VoiceTest::audioThreadsEnded, 10000);
		session.tearDown();
		ShadowAudioRecord.clearSource();
	}

	private static List<String> received(int cmd) {
		return Host.backend.received(DEVICE, cmd);
	}

	private byte[] played() {
		synchronized (played) {
			return played.toByteArray();
		}
	}

	/** No thread of the app's voice (record, encode, upload, download, play) is left. */
	private static boolean audioThreadsEnded() {
		return Host.threadsEnded(RecordThread.class.getName(), EncodeThread.class.getName(), UploadThread.class.getName(),
				DownloadThread.class.getName(), PlayThread.class.getName());
	}

	/** The PCM16 LE from byte from on is a tone of hz at 8 kHz (a sign change each 4000 / hz samples) and about the loudness sent. */
	private static void assertTone(int hz, byte[] pcm, int from) {
		int crossings = 0;
		double energy = 0;
		// Bytes are little-endian: the low byte is masked and the high byte keeps its sign. A sign
		// change between neighbouring samples counts as one crossing.
		for (int i = from + 2; i + 1 < pcm.length; i += 2) {
			short before = (short) ((pcm[i - 2] & 0xFF) | pcm[i - 1] << 8), now = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8);
			crossings += (before < 0) != (now < 0) ? 1 : 0;
			energy += now * (double) now;
		}
		int samples = (pcm.length - from) / 2;
		// A sine crosses zero twice per period, so at 8 kHz that is hz/4000 per sample; 400 Hz
		// gives 0.1, one change every 10 samples, within 0.01.
		assertEquals(hz / 4000.0, crossings / (double) samples, 0.01);
		// The RMS of a sine with peak 8000 is 8000/√2, about 5657, and may be off by up to 1500.
		assertEquals(8000 / Math.sqrt(2), Math.sqrt(energy / samples), 1500);
	}

	@Test
	public void v3TheAgentAndThePhoneHearEachOtherUntilTheAgentStops() throws Exception {
		session.startSession();
		assertTrue(Host.backend.startVoice(DEVICE));
		String voice = Host.backend.voiceOf(DEVICE);
		Host.awaitToast("语音已启动");
		// 100 uploaded frames of 38 bytes and 100 played frames of 320 bytes, i.e. 160 samples or
		// 20 ms each at 8 kHz, so about 2 s of audio.
		assertTrue(Host.await(() -> Host.backend.voice(DEVICE).length >= 38 * 100 && played().length >= 320 * 100, 20000));
		// The only message under 2 is 200# followed by the voice id.
		assertEquals(Arrays.asList("200#" + voice), received(2));
		// the agent answered: no "connection failed" once the session's 300 s are up
		Host.idle(300 * 1000);
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof AlertDialog && shadowOf((AlertDialog) shown).getMessage().toString().startsWith("系统连接失败"));
		}

		// what the back end received, decoded as the app decodes iLBC: the microphone's tone
		byte[] sent = Host.backend.voice(DEVICE);
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		byte[] pcm = new byte[320];
		// Decodes each whole 38-byte frame; a trailing partial frame is skipped, and decode's
		// return value is the number of PCM bytes written.
		for (int i = 0; i + 38 <= sent.length; i += 38) {
			heard.write(pcm, 0, Codec.getInstance().decode(sent, i, 38, pcm, 0));
		}
		// From 320*25 bytes on, so the first 25 frames (0.5 s) are left out of the measurement.
		assertTone(PHONE_TONE_HZ, heard.toByteArray(), 320 * 25);
		// what reached the audio track: the agent's tone
		assertTone(StubServer.AGENT_TONE_HZ, played(), 320 * 25);

		assertTrue(Host.backend.stopVoice(DEVICE));
		assertTrue(Host.await(() -> received(23).contains("200#" + voice), 10000));
		// After the stop ack under 23, all audio threads end and both sockets are null; 500 ms
		// later neither direction has grown.
		assertTrue(Host.await(VoiceTest::audioThreadsEnded, 10000));
		assertNull(AudioController.sendSocket);
		assertNull(AudioController.recvSocket);
		int up = Host.backend.voice(DEVICE).length, down = played().length;
		Thread.sleep(500);
		assertEquals(up, Host.backend.voice(DEVICE).length);
		assertEquals(down, played().length);
	}

	@Test
	public void v3VoiceUplinkRefusesADeviceTheBackEndDoesNotKnow() throws Exception {
		session.startSession();
		// A freshly started stub replaces the back end before voice starts; after reconnecting,
		// the voice start is still shown.
		Host.backend = StubServer.start();
		assertTrue(Host.await(() -> Host.backend.isOnline(DEVICE), 10000));
		assertTrue(Host.backend.startVoice(DEVICE));
		Host.awaitToast("语音已启动");
		// The controller stops and its threads end, with no voice bytes at the stub and no message
		// under 2.
		assertTrue(Host.await(() -> !AudioController.running && audioThreadsEnded(), 10000));
		assertArrayEquals(new byte[0], Host.backend.voice(DEVICE));
		assertTrue(received(2).isEmpty());
	}
}
