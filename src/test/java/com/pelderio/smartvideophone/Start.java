package com.pelderio.smartvideophone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part, launches the manifest's launcher, follows the activities it
 * starts, prints the resumed one with its visible texts and saves its screenshot. Run by
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.prepare();
		// The splash waits before starting the next screen, so follow gets up to 5 s to reach the
		// last activity started.
		Activity activity = Host.follow(Host.launch(Host.launcher()), 5000);
		System.out.println("Resumed: " + activity.getClass().getName());
		for (String text : Host.visibleTexts(activity)) {
			System.out.println("  " + text);
		}
		// This prints the path of the saved screenshot.
		System.out.println("Screenshot: " + Host.screenshot(activity));
	}
}
