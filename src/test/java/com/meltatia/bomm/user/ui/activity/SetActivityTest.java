/*
 * Drives the settings screen and the screens around it through Robolectric. Files written into the
 * image loader's cache directory must add up to a size in megabytes, and they must be gone once
 * the clear dialog is confirmed. The rows must start the expected activities, and log out must
 * finish earlier activities as well as itself. A few layout-only screens must inflate. The opened
 * helper takes each started intent off the queue, so every check sees only the activity its own
 * click started.
 */
package com.meltatia.bomm.user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.releation.activity.MyBlackListActivity;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings: the image cache, the rows, about, log out; and the plain screens. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	/**
	 * Parent directories are created first, so a nested path such as sub/b works; the file holds
	 * the given number of zero bytes.
	 */
	private static void write(File file, int bytes) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
	}

	/**
	 * Clicks the view and returns the class of the activity it started; getNextStartedActivity
	 * removes that intent, so consecutive calls on one activity each check exactly one click.
	 */
	private static String opened(Activity from, int row) {
		from.findViewById(row).performClick();
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theImageCacheIsMeasuredInMegabytesAndClearedAfterAsking() throws Exception {
		// where the application puts Universal Image Loader's disk cache
		File cache = StorageUtils.getOwnCacheDirectory(RuntimeEnvironment.getApplication(), "Bomm/ImageLoader/Cache");
		// One MiB here and half a MiB in a subfolder: 1048576 + 524288 bytes is 1.5 MiB, so the
		// label must sum nested files and show two decimals, 1.50MB.
		write(new File(cache, "a"), 1024 * 1024);
		write(new File(cache, "sub/b"), 1024 * 1024 / 2);
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		TextView size = set.findViewById(R.id.tv_cache_size);
		assertEquals("1.50MB", size.getText().toString());

		set.findViewById(R.id.rl_clear_cache).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the confirm click posted to the main looper, so the directory, the label
		// and the toast are checked only after that work has run.
		shadowOf(Looper.getMainLooper()).idle();
		// The subfolder must go too, not just be emptied, since the directory has to list nothing
		// at all.
		assertEquals(0, cache.list().length);
		// The label is updated in place on the same view, falling to zero with two decimals.
		assertEquals("0.00MB", size.getText().toString());
		assertEquals(set.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsOpenTheirScreensAndAboutShowsTheVersion() throws Exception {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals(AccountSafetyActivity.class.getName(), opened(set, R.id.rl_account_safety));
		assertEquals(MyBlackListActivity.class.getName(), opened(set, R.id.rl_my_blacklist));
		assertEquals(AboutBommActivity.class.getName(), opened(set, R.id.rl_about_bomm));
		// The version label is checked on a separately built about screen, not on the one the row
		// started.
		AboutBommActivity about = Robolectric.buildActivity(AboutBommActivity.class).setup().get();
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_ab_version)).getText().toString());
	}

	@Test
	public void logOutClosesEveryScreenAndOpensPhoneLogin() throws Exception {
		// Built first, so it is an earlier screen; log out must finish it as well as the settings
		// screen.
		Activity below = Robolectric.buildActivity(AboutBommActivity.class).setup().get();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals(PhoneLoginActivity.class.getName(), opened(set, R.id.btn_log_out));
		assertTrue(below.isFinishing() && set.isFinishing());
	}

	@Test
	public void plainScreensShowTheirLayout() throws Exception {
		// Each of these must place exactly one view, its inflated layout, under the content frame;
		// the simple name is the assertion message, so a failure names the screen.
		for (Class<? extends Activity> plain : java.util.Arrays.asList(AccountSafetyActivity.class, ContactBommActivity.class, BlacklistActivity.class)) {
			ViewGroup content = Robolectric.buildActivity(plain).setup().get().findViewById(android.R.id.content);
			assertEquals(plain.getSimpleName(), 1, content.getChildCount());
		}
		assertTrue(Robolectric.buildActivity(ImagePagerActivity.class).setup().get().findViewById(R.id.pager) instanceof ViewPager);
	}
}
