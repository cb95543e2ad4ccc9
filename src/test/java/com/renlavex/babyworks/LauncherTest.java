/*
 * Starts the app the way a launcher does, through the package manager's launch intent, and checks
 * where the splash screen sends the user. launch() records the main-thread clock, and landing()
 * measures from that moment, so launch() must run first. landing() runs the looper to just before
 * the splash's two seconds are up, checks nothing has started yet, then runs past the mark and
 * returns the started screen's class name. AppStart uses the same pair.
 */
package com.renlavex.babyworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;


import com.renlavex.babyworks.ui.login.MainActivity;
import com.renlavex.babyworks.ui.login.WelComeActivity;
import com.renlavex.babyworks.ui.login.WhatsNewsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app as Android starts it: the manifest's launcher activity, then where it lands. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/** Main-thread clock when the launcher was started. */
	static long launchedAt;

	/** Starts the launcher activity from the package manager's launch intent. */
	static Activity launch() throws Exception {
		launchedAt = SystemClock.uptimeMillis();
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// The launch intent names the manifest's launcher activity, so the test builds whatever
		// class that is.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, launch).setup().get();
	}

	/** Runs the splash's 2 seconds and returns the screen it starts. */
	static String landing(Activity splash) {
		// Idles to 1 ms short of the 2 s mark, counting time already spent in setup: if setup took
		// 300 ms, it idles 1699 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(launchedAt + 1999 - SystemClock.uptimeMillis()));
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		// 100 ms more crosses the mark, so the splash's start is now recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunLandsOnWhatsNew() throws Exception {
		Activity splash = launch();
		assertEquals(WelComeActivity.class, splash.getClass());
		assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
		assertEquals(WhatsNewsActivity.class.getName(), landing(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backOnTheSplashOpensNothingLater() {
		// Back on the splash, then destroying it: nothing may start even after 3 s have run on the
		// looper.
		ActivityController<WelComeActivity> c = Robolectric.buildActivity(WelComeActivity.class).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void laterRunLoggedOutLandsOnMain() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// With the what's-new flag false and no session stored, the splash skips that screen and
		// lands on MainActivity.
		ctx.getSharedPreferences("env", 0).edit().putBoolean("needShowWhatsNewsV1", false).commit();
		assertEquals(MainActivity.class.getName(), landing(launch()));
	}
}
