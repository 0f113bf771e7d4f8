package com.meltatia.bomm.user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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

	/** Launches the launcher intent, plays the animation through and returns the screen handed on to. */
	private String launchAndWait() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunEndsInGuidance() throws Exception {
		assertEquals(GuidanceActivity.class.getName(), launchAndWait());
	}

	@Test
	public void laterRunWithoutAccountEndsInPhoneLogin() throws Exception {
		context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		assertEquals(PhoneLoginActivity.class.getName(), launchAndWait());
	}
}
