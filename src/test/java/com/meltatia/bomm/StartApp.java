/*
 * Launches the app's launcher activity as the platform would, then prints what it shows and where
 * it goes next. start resolves the launcher class through the package manager, creates and resumes
 * it, and lists the app's view ids. It then advances the main looper four seconds and reads the
 * next started intent.
 */
package com.meltatia.bomm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity through the
 * launcher intent, lets its animation play and prints the screen it shows and the one it hands on to.
 * Run it with the README's start command (it is no test: surefire only runs it when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The intent names its class as a string, so the class is loaded by name and checked to be
		// an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs the lifecycle through resume and makes the activity visible, so the view
		// tree exists before it is listed.
		Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("shows: " + shown.getClass().getSimpleName() + describe(shown.findViewById(android.R.id.content)));
		// Moving the looper clock runs delayed work posted during startup; a startActivity made
		// there is recorded, not performed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(shown).getNextStartedActivity();
		System.out.println("hands on to: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
	}

	/** The views of the app's own ids below view, as " Type id". */
	private static String describe(View view) {
		// Ids of the app's own resources carry package byte 0x7f, so an id such as 0x7f0a0012 is
		// kept, while framework ids and NO_ID (-1) are skipped.
		String text = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " " + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text += describe(((ViewGroup) view).getChildAt(i));
			}
		}
		return text;
	}
}
