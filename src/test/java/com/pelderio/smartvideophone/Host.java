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
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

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
		backend = StubServer.start();
		Application app = app();
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Camera.CameraInfo camera = new Camera.CameraInfo();
		camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, camera);

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setReadPhoneStatePermission(true);
		shadowOf(phone).setDeviceId("860000000000001");

		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.90421);
		fix.setLongitude(116.40741);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		SharedPreferences.Editor settings = app.getSharedPreferences("VideoPara", Context.MODE_PRIVATE).edit();
		for (String key : new String[] { "REGIP", "REG_LTIP", "DXIP", "HK_SOFT_IP", "HK_URL_IP", "SERVICE_IP" }) {
			settings.putString(key, LOCAL);
		}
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
		ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
		if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			RuntimeEnvironment.setQualifiers("+land");
		} else if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			RuntimeEnvironment.setQualifiers("+port");
		}
		Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(0);
		return activity;
	}

	/** Runs the main looper for ms of clock time, and what is due. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs what is due on the main looper, in real time, until the condition holds or ms have passed. */
	public static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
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

	/** Runs the main looper for ms as the display does, drawing the activity's window each 16 ms frame. */
	public static void frames(Activity activity, long ms) {
		View root = activity.getWindow().getDecorView();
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
		shadowOf(Looper.getMainLooper()).idle();
	}
}
