/*
 * Checks where the welcome screen sends the app on start, depending on the first-run flag and the
 * saved account. A first run goes to guidance, and a later run with no account or a wrong saved
 * password goes to phone login. A saved account signs in and opens the main feed carrying home
 * data. launchAndWait resolves the package's launcher intent, checks that it targets the welcome
 * screen, and idles until the next activity is started. firstRunOver clears the flag the screen
 * reads, and MapUtil is torn down after every test.
 */
package com.meltatia.bomm.user.ui.activity;

import static com.meltatia.bomm.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.common.util.MapUtil;
import com.meltatia.bomm.event.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: the launcher intent opens the welcome screen, which hands on when its animation ends. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Launches the launcher intent, plays the animation through and returns the intent handed on. */
	private Intent launchAndWait() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// Polls rather than idling a fixed time, because the hand-on may come only after a login
		// reply.
		idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return shadowOf(welcome).getNextStartedActivity();
	}

	private void firstRunOver() {
		// commit writes synchronously, unlike apply, so the flag is stored before the activity is
		// built.
		context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
	}

	/** A location the screen left running belongs to this test's application only. */
	@After
	public void stopLocating() {
		MapUtil.destroy();
	}

	@Test
	public void firstRunEndsInGuidance() throws Exception {
		assertEquals(GuidanceActivity.class.getName(), launchAndWait().getComponent().getClassName());
	}

	@Test
	public void laterRunWithoutAccountEndsInPhoneLogin() throws Exception {
		firstRunOver();
		assertEquals(PhoneLoginActivity.class.getName(), launchAndWait().getComponent().getClassName());
	}

	@Test
	public void savedAccountLogsInAndOpensTheFeed() throws Exception {
		TestSupport.loginApp("13900000020");
		TestSupport.server().dropSessions();
		TestSupport.locate(31.23, 121.47);
		firstRunOver();
		Intent next = launchAndWait();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getSerializableExtra("homeData"));
	}

	@Test
	public void aLoginSlowerThanTheAnimationStillOpensTheFeed() throws Exception {
		TestSupport.loginApp("13900000022");
		TestSupport.locate(31.23, 121.47); // the fix reaches the device only once idleUntil runs
		firstRunOver();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Four seconds of main-looper time pass with nothing started; the screen must keep waiting
		// for the login past that point instead of handing on early.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		// Only now can the location fix and then the login finish, so the screen must still hand
		// on to the feed.
		idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getSerializableExtra("homeData"));
	}

	@Test
	public void wrongSavedPasswordEndsInPhoneLogin() throws Exception {
		TestSupport.loginApp("13900000021");
		// Only the saved password in user_info is overwritten, so the screen finds an account but
		// its sign-in fails.
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
		firstRunOver();
		assertEquals(PhoneLoginActivity.class.getName(), launchAndWait().getComponent().getClassName());
	}
}
