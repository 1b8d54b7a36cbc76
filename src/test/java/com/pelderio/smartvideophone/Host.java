package com.pelderio.smartvideophone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import stubserver.StubServer;

/**
 * The host's part, for the start and the tests: what a phone gives the app (permissions, storage,
 * camera, a location fix, media), settings pointed at this machine, and activities launched and
 * followed as the system would.
 */
public final class Host {
	public static final String LOCAL = "127.0.0.1";
	/** The stand-in back end, started anew by prepare(). */
	public static StubServer backend;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the back end, grants the manifest's permissions, mounts storage, gives camera, fix and media, points the settings here. */
	public static void prepare() throws Exception {
		// Every test gets a fresh back end.
		backend = StubServer.start();
		Application app = app();
		// Every permission the manifest requests is granted, so the app's permission checks pass.
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Camera.CameraInfo camera = new Camera.CameraInfo();
		camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is back-facing.
		ShadowCamera.addCameraInfo(0, camera);

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setReadPhoneStatePermission(true);
		shadowOf(phone).setDeviceId("860000000000001");

		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.90421);
		fix.setLongitude(116.40741);
		// The fix is timed now, so it reads as current.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// Every media source reports a duration of 3000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		SharedPreferences.Editor settings = app.getSharedPreferences("VideoPara", Context.MODE_PRIVATE).edit();
		for (String key : new String[] { "REGIP", "REG_LTIP", "DXIP", "HK_SOFT_IP", "HK_URL_IP", "SERVICE_IP" }) {
			settings.putString(key, LOCAL);
		}
		// DXPORT is stored as a string and the other ports as ints. Reading one with the other
		// type makes SharedPreferences throw ClassCastException.
		settings.putInt("REGPORT", 22222).putInt("REG_LTPORT", 22222).putString("DXPORT", "10110")
				.putInt("HK_SOFT_PORT", 10114).putInt("HK_URL_PORT", 10120).putInt("SERVICE_PORT", 10115)
				.commit();
	}

	/** The manifest's launcher intent. */
	public static Intent launcher() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	/** Starts the intent's activity in the orientation the manifest pins it to, and idles. */
	public static Activity launch(Intent intent) throws Exception {
		// The intent must name a component that the manifest declares, or this throws.
		ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
		// Qualifiers are set before the activity is built so resources resolve for its
		// orientation. An unpinned activity keeps the previous qualifiers.
		if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			RuntimeEnvironment.setQualifiers("+land");
		} else if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			RuntimeEnvironment.setQualifiers("+port");
		}
		Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume and makes it visible.
		Activity activity = remember(Robolectric.buildActivity(type, intent).setup());
		idle(0);
		return activity;
	}

	/** Runs the main looper for ms of clock time, and what is due. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs what is due on the main looper, in real time, until the condition holds or ms have passed. */
	public static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
		// The condition is checked at least once, even with ms 0. False is returned only after the
		// deadline has passed, with 20 ms of real sleep between polls.
		for (long end = System.currentTimeMillis() + ms;; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
	}

	/** Waits (see await) until the latest toast says the text. */
	public static void awaitToast(String text) throws InterruptedException {
		org.junit.Assert.assertTrue(text, await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** Waits (see await) up to ms for an activity to be started; its intent, or null. */
	public static Intent awaitStarted(long ms) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-slot array carries the intent out of the lambda. Reading an intent consumes it.
		await(() -> (next[0] = nextStarted()) != null, ms);
		return next[0];
	}

	/**
	 * No thread runs code of the named classes any more, and none that the app started (in the
	 * test's thread group) is still to run: a test waits for this before it ends, since such a
	 * thread must not touch the app after Robolectric has torn it down.
	 */
	public static boolean threadsEnded(String... classNames) {
		List<String> names = java.util.Arrays.asList(classNames);
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// A live thread with no frames yet has not started running, so it still counts as to
			// run.
			if (thread.getValue().length == 0
					&& thread.getKey().getThreadGroup() == Thread.currentThread().getThreadGroup()) {
				return false;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (names.contains(frame.getClassName())) {
					return false;
				}
			}
		}
		return true;
	}

	/** Connections to the back end's port that it has closed and the app still holds (CLOSE_WAIT). */
	public static long halfClosed(int port) {
		long n = 0;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			try {
				for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(table))) {
					String[] f = line.trim().split("\\s+");
					// In /proc/net/tcp the third field is the remote address as hex ip:port and
					// the fourth is the state, where 08 means CLOSE_WAIT. For example, port 10110
					// matches ":277E". The header line never matches.
					n += f[2].endsWith(String.format(":%04X", port)) && f[3].equals("08") ? 1 : 0;
				}
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		return n;
	}

	/** How many times the app holds the file open. */
	public static int opened(File file) throws IOException {
		int n = 0;
		// Each entry in /proc/self/fd links to an open file, so its canonical path names that
		// file. This works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			n += fd.getCanonicalPath().equals(file.getCanonicalPath()) ? 1 : 0;
		}
		return n;
	}

	/** Runs the main looper for ms as the display does, drawing the activity's window each 16 ms frame. */
	public static void frames(Activity activity, long ms) {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects zero sizes, which a window has before layout.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888));
		for (long t = 0; t < ms; t += 16) {
			idle(16);
			root.draw(canvas);
		}
	}

	/** The next activity any component asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Idles up to ms while nothing is started; launches each activity started meanwhile; returns the last. */
	public static Activity follow(Activity current, long ms) throws Exception {
		// waited is reset after each launch, so ms counts from the latest start. Intents without a
		// component are consumed and skipped.
		for (long waited = 0; waited <= ms; waited += 100) {
			Intent next = nextStarted();
			if (next != null && next.getComponent() != null) {
				current = launch(next);
				waited = 0;
			} else {
				idle(100);
			}
		}
		return current;
	}

	/** The texts a user sees on the activity's window. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Saves the activity's window as target/screens/<Activity>.png. */
	public static File screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Runs the main looper for ms of real time while its clock runs on as a device's does, for work
	 * that posts itself again until time has passed (a Gallery's fling).
	 */
	public static void flow(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Under Robolectric, SystemClock.sleep moves the looper's clock forward. This thread
		// advances it 4 ms for every 4 ms of real time.
		Thread clock = new Thread(() -> {
			while (System.currentTimeMillis() < end) {
				SystemClock.sleep(4);
				try {
					Thread.sleep(4);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		clock.start();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(4);
		}
		clock.join();
		// The final idle runs what became due after the last clock step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The camera: surfaces, preview frames, focus and pictures as a phone gives them

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();
	private static int frameNumber;

	private static Activity remember(ActivityController<? extends Activity> controller) {
		// Robolectric makes a new Application for each test, so activities from earlier tests are
		// dropped here.
		controllers.keySet().removeIf(activity -> activity.getApplication() != app());
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Ends a launched activity as the system does once it is finished or left: paused, surfaces gone, stopped, destroyed. */
	public static void close(Activity activity) {
		// The activity must have come from launch, or there is no controller.
		ActivityController<?> controller = controllers.remove(activity);
		controller.pause();
		// Surfaces go after pause and before stop, in the order the system uses.
		for (SurfaceView view : surfaceViews(activity.getWindow().getDecorView(), new ArrayList<SurfaceView>())) {
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceDestroyed(view.getHolder());
			}
		}
		controller.stop().destroy();
		idle(0);
	}

	/** The window's SurfaceViews get their surfaces, as when it is first shown: created, then sized. */
	public static void showSurfaces(Activity activity) {
		for (SurfaceView view : surfaceViews(activity.getWindow().getDecorView(), new ArrayList<SurfaceView>())) {
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(view.getHolder());
			}
			// surfaceChanged always follows surfaceCreated, with each side at least 1.
			shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, Math.max(1, view.getWidth()),
					Math.max(1, view.getHeight()));
		}
		idle(0);
	}

	private static List<SurfaceView> surfaceViews(View view, List<SurfaceView> found) {
		if (view instanceof SurfaceView) {
			found.add((SurfaceView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaceViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/** The camera delivers one preview frame (NV21 of the picture) at its preview size, if it is previewing. */
	public static boolean previewFrame(Camera camera) {
		// No frame is delivered while not previewing.
		if (!shadowOf(camera).isPreviewing()) {
			return false;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(nv21(picture(size.width, size.height, frameNumber++), size.width, size.height));
		return true;
	}

	/** The camera ends the focus that the app asked for, calling its callback if it gave one. */
	public static void focus(Camera camera, boolean success) {
		// The callback is read by reflection. Focus ends only if it was asked for and a callback
		// was given.
		if (shadowOf(camera).hasRequestedAutoFocus() && ReflectionHelpers.getField(shadowOf(camera), "autoFocusCallback") != null) {
			shadowOf(camera).invokeAutoFocusCallback(success, camera);
		}
	}

	/** A picture the camera sees (RGB, a row after another): colour bands and fine grain, a little different each time. */
	public static int[] picture(int width, int height, int seed) {
		int[] rgb = new int[width * height];
		java.util.Random grain = new java.util.Random(seed);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Red ramps with x, green with y, and blue is set by the seed, with grain in
				// -32..31. For example, seed 0 gives blue 128 and seed 8 gives 0.
				int r = 255 * x / width, g = 255 * y / height, b = (seed * 16 + 128) & 0xFF, n = grain.nextInt(64) - 32;
				rgb[y * width + x] = clamp(r + n) << 16 | clamp(g + n) << 8 | clamp(b + n);
			}
		}
		return rgb;
	}

	/** A JPEG of the picture, as the camera hands to a picture callback. */
	public static byte[] jpeg(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, picture(width, height, frameNumber++), 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeJpeg(image, 90, out);
		return out.toByteArray();
	}

	private static byte[] nv21(int[] rgb, int width, int height) {
		// NV21 is a full-resolution Y plane followed by interleaved V,U pairs at half resolution
		// in both axes. For example, 640x480 takes 460800 bytes. Width and height must be even.
		byte[] yuv = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = rgb[y * width + x], r = c >> 16 & 0xFF, g = c >> 8 & 0xFF, b = c & 0xFF;
				// These are BT.601 integer coefficients; luma falls in 16..235.
				yuv[y * width + x] = (byte) clamp((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
				if (y % 2 == 0 && x % 2 == 0) {
					// There is one V,U pair per 2x2 block. Chroma row y/2 is width bytes long, and
					// even x is the pair's offset.
					int uv = width * height + y / 2 * width + x;
					// V comes before U, as NV21 orders them.
					yuv[uv] = (byte) clamp((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
					yuv[uv + 1] = (byte) clamp((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
				}
			}
		}
		return yuv;
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

	private static void writeJpeg(BufferedImage image, int quality, OutputStream out) throws IOException {
		// The first JPEG writer is used. Quality 0..100 maps to 0..1.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
			writer.setOutput(stream);
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			writer.dispose();
		}
	}

	/** The phone's NV21 JPEG encoder, which Robolectric leaves out (registered in robolectric.properties). */
	@Implements(YuvImage.class)
	public static class Yuv {
		@RealObject
		private YuvImage image;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) {
			byte[] yuv = image.getYuvData();
			// The rect crops the full frame, and its coordinates are frame coordinates.
			int width = image.getWidth(), size = width * image.getHeight();
			BufferedImage picture = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < rect.height(); y++) {
				for (int x = 0; x < rect.width(); x++) {
					// px & ~1 rounds down to the even column where the pair starts.
					int px = rect.left + x, py = rect.top + y, uv = size + py / 2 * width + (px & ~1);
					// These are the inverse BT.601 coefficients, scaled by 256.
					int c = ((yuv[py * width + px] & 0xFF) - 16) * 298, v = (yuv[uv] & 0xFF) - 128, u = (yuv[uv + 1] & 0xFF) - 128;
					picture.setRGB(x, y, clamp(c + 409 * v + 128 >> 8) << 16 | clamp(c - 100 * u - 208 * v + 128 >> 8) << 8
							| clamp(c + 516 * u + 128 >> 8));
				}
			}
			try {
				writeJpeg(picture, quality, out);
				return true;
			} catch (IOException e) {
				// compressToJpeg reports a failed write as false rather than throwing.
				return false;
			}
		}
	}

	/** Robolectric's camera, whose pictures are JPEGs of the picture at the picture size (registered in robolectric.properties). */
	@Implements(Camera.class)
	public static class Lens extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The shutter callback fires before the JPEG callback. The raw callback is never
			// called.
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				Camera.Size size = camera.getParameters().getPictureSize();
				try {
					// Each picture advances frameNumber, so consecutive pictures differ.
					jpeg.onPictureTaken(Host.jpeg(size.width, size.height), camera);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	// The camera's scene, and screens over screens: the one underneath is stopped while another is shown, restarted when it is back

	/** The camera's next pictures are the scenes from this seed on (see picture). */
	public static void scene(int seed) {
		// The next preview frame or picture uses this seed, and later ones use seed+1 and so on.
		frameNumber = seed;
	}

	/** The activity is covered by the one it started: paused and stopped. */
	public static void cover(Activity activity) {
		controllers.get(activity).pause().stop();
		idle(0);
	}

	/** The activity above has finished and is closed; the one underneath is restarted and resumed. */
	public static void uncover(Activity above, Activity activity) {
		close(above);
		// The activity underneath must have come from launch.
		controllers.get(activity).restart().resume();
		idle(0);
	}

	// The microphone

	/** The microphone hears a steady tone of hz (PCM16 at the recorder's rate); each read returns when its samples are due. */
	public static void microphone(int hz) {
		// Each recorder gets its own source with its own counters.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			private long start;
			private long sample;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int rate = record.getSampleRate();
				// Timing starts at the first read and runs across all later reads.
				start = sample == 0 ? System.currentTimeMillis() : start;
				// Samples are 16-bit little-endian. An odd trailing byte is left untouched and not
				// counted.
				for (int i = 0; i + 1 < size; i += 2, sample++) {
					// The amplitude is 8000 out of 32767.
					short value = (short) (8000 * Math.sin(2 * Math.PI * hz * sample / rate));
					data[offset + i] = (byte) value;
					data[offset + i + 1] = (byte) (value >> 8);
				}
				try {
					// A read returns when its last sample is due. For example, at 8000 Hz the read
					// ending at sample 1600 returns 200 ms after the start.
					Thread.sleep(Math.max(0, start + sample * 1000 / rate - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size & ~1;
			}
		});
	}
}
