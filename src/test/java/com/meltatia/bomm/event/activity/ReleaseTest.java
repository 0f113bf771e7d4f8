/*
 * Drives the release flow through Robolectric against the TestSupport server: the feed's release
 * button opens the photo picker, next opens the caption editor, and release returns to the feed,
 * which uploads the photos and publishes the event. Photos is a fake media store that lists the
 * files photos(n) writes, so the picker's grid shows a camera tile followed by those files. The
 * helpers must run in the order openFeed, openPicker, next, release, because each one sets or
 * reads the controllers kept in the fields. Static state in MapUtil, UploadUtil, IsHint and
 * MainActivity outlives a test, so setUp resets it and tearDown lets pending replies land.
 */
package com.meltatia.bomm.event.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.TestSupport.Client;
import com.meltatia.bomm.common.activity.PhotoPickerActivity;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.common.util.MapUtil;
import com.meltatia.bomm.common.util.UploadUtil;
import com.meltatia.bomm.event.pojo.Release;
import com.meltatia.bomm.user.util.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Releasing: picking photos, captioning them, and the upload and publish the feed runs. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

	/** The device's photo store: rows pointing at the files a test wrote. */
	public static class Photos extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; photos(n) replaces the
		 * array, and the empty default makes every query return no rows.
		 */
		static String[] paths = new String[0];

		/**
		 * Ignores the uri, selection and order: every query gets a single DATA column with one row
		 * per path, in array order.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		/** The media scanner ("scan_file" of a path): hands the file's own uri back. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is taken as a file path, and the bundle carries a file uri for that same path.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The application's LocationManager, whose shadow lists the registered listeners; the locating
	 * test checks that none remain.
	 */
	private final LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
	/**
	 * Set by openFeed; picker and pickerScreen are set by openPicker, and next() and release()
	 * read all three.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<PhotoPickerActivity> pickerScreen;
	private PhotoPickerActivity picker;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		MapUtil.destroy(); // a client an earlier test left belongs to its application
		// Zeros count as an unknown place, so a release asks for a location unless the test calls
		// locatedAtLogin.
		MapUtil.latitude = 0;
		MapUtil.longitude = 0;
		UploadUtil.isRelease = false;
		IsHint.release = false;
		// openFeed waits for this to become non-null, so clearing it makes that wait see this
		// test's load and not a leftover list.
		MainActivity.events = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Photos under the media store's authority, so the picker's media queries reach
		// it.
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
	}

	/** Lets the replies still under way land in this test, not in the next one. */
	@After
	public void tearDown() throws Exception {
		// Gives 500 ms of uptime: idleUntil keeps the loopers running until the clock passes end.
		long end = SystemClock.uptimeMillis() + 500;
		TestSupport.idleUntil(() -> SystemClock.uptimeMillis() > end);
		MapUtil.destroy();
	}

	/** Writes n photo files into the store. */
	private static void photos(int n) throws Exception {
		// Replaces the paths every time, so photos(3) leaves exactly photo0.jpg to photo2.jpg.
		Photos.paths = new String[n];
		for (int i = 0; i < n; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// Each file is zero-filled and one byte longer than the one before, e.g. 3000, 3001
			// and 3002 bytes for three photos.
			out.write(new byte[3000 + i]);
			out.close();
			// The picker shows the files in this order after the camera tile, so grid position i +
			// 1 is paths[i].
			Photos.paths[i] = file.getPath();
		}
	}

	/** Signs in and opens the feed. */
	private void openFeed(String phone) throws Exception {
		TestSupport.loginApp(phone);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idleUntil(() -> MainActivity.events != null);
	}

	/** Taps release in the feed: the picker with its photos loaded. */
	private GridView openPicker() throws Exception {
		// The click only records the intent; Robolectric starts nothing, so the picker is built
		// from getNextStartedActivity, which also consumes the intent.
		main.get().findViewById(R.id.ib_release).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The feed leaves the foreground as it would under the picker; release() and the tests
		// restart it later.
		main.pause().stop();
		pickerScreen = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup();
		picker = pickerScreen.get();
		GridView grid = picker.findViewById(R.id.gv_photo_picker_show_image);
		// More than one child means at least one photo has loaded besides the camera tile.
		TestSupport.idleUntil(() -> grid.getChildCount() > 1);
		return grid;
	}

	/** Taps next in the picker: the editor. */
	private ActivityController<EditReleaseActivity> next() {
		picker.findViewById(R.id.btn_photo_picker_next).performClick();
		// Builds the editor from the picker's intent before stopping the picker, the same order
		// the device uses.
		ActivityController<EditReleaseActivity> editor = Robolectric.buildActivity(EditReleaseActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
		pickerScreen.pause().stop();
		return editor;
	}

	/** Taps release in the editor and returns to the feed as the device does: the feed resumes before the editor is destroyed. */
	private void release(ActivityController<EditReleaseActivity> editor) {
		editor.get().findViewById(R.id.rl_release).performClick();
		assertTrue(editor.get().isFinishing() && picker.isFinishing());
		editor.pause();
		main.restart().resume();
		editor.stop().destroy();
	}

	private static String text(Activity activity, int id) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** As the login screen leaves it when it located the phone: the release needs no new fix. */
	private static void locatedAtLogin() {
		// Nonzero values, unlike setUp's zeros, count as a known place.
		MapUtil.latitude = 31.2;
		MapUtil.longitude = 121.5;
	}

	private static Callable<Boolean> toast(String text) {
		// Matches only the latest toast, so an earlier toast with the same text stops matching
		// once another one shows; equals also copes with there being no toast yet.
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void releasePublishesThePickedPhotosWithTheirCaptions() throws Exception {
		UploadUtil.cancell(); // an upload cancelled before holds no later one
		photos(3);
		openFeed("13800000401");
		GridView grid = openPicker();
		// Three photos plus the camera tile in position 0.
		assertEquals(4, grid.getCount()); // the camera tile first
		// Positions 1 and 3 tick paths[0] and paths[2].
		grid.getChildAt(1).performClick();
		grid.getChildAt(3).performClick();
		assertEquals("2", text(picker, R.id.tv_photo_picker_num));
		ActivityController<EditReleaseActivity> editor = next();
		EditText caption = editor.get().findViewById(R.id.et_edit_release_describe);
		GridView cells = editor.get().findViewById(R.id.gv_edit_release_image);
		caption.setText("海边");
		// A caption belongs to the selected cell: moving from cell 0 to cell 1 keeps 海边 with cell
		// 0 and shows cell 1's empty caption.
		cells.performItemClick(cells.getChildAt(1), 1, 0);
		assertEquals("", caption.getText().toString());
		caption.setText("山顶");
		// Back on cell 0 its caption returns, so the memos are published in photo order as 海边 then
		// 山顶.
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		assertEquals("海边", caption.getText().toString());

		// The place is set just before the release, so no location request is made.
		locatedAtLogin();
		release(editor);
		TestSupport.idleUntil(toast("发布成功"));
		ProgressBar bar = main.get().findViewById(R.id.progressBar1);
		assertEquals(200, bar.getMax()); // 100 a photo
		assertEquals(View.GONE, bar.getVisibility());
		// The flag drops once the release has finished.
		assertFalse(UploadUtil.isRelease);

		JsonObject event = null;
		// Another user reads the list; the last event owned by the app user is kept, and if none
		// is found the assertions below throw a NullPointerException.
		for (JsonElement e : events(Client.login("13900000401"))) {
			if (e.getAsJsonObject().get("userId").getAsString().equals(UserInfo.initUser.getUid())) {
				event = e.getAsJsonObject();
			}
		}
		assertEquals("[\"海边\",\"山顶\"]", event.get("memos").toString());
		assertEquals(2, event.getAsJsonArray("eventUrls").size());
	}

	private static JsonArray events(Client client) throws Exception {
		// Asks for the first 50 events and returns the events array from the reply.
		return new JsonParser().parse(client.get("/v1/user/curr/event/list", "offset", "0", "limit", "50")).getAsJsonObject().getAsJsonArray("events");
	}

	@Test
	public void pickerTakesUpToNineAndACameraShotJoinsTheSelection() throws Exception {
		photos(10);
		openFeed("13800000402");
		GridView grid = openPicker();
		// Ten photos plus the camera tile make 11 children.
		assertEquals(11, grid.getChildCount()); // all in view
		for (int i = 1; i <= 10; i++) {
			// Ticks all ten photos; the tenth, paths[9], is refused with the toast checked below.
			grid.getChildAt(i).performClick();
		}
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("9", text(picker, R.id.tv_photo_picker_num));
		assertFalse(PhotoPickerActivity.mSelectList.contains(Photos.paths[9]));
		// Child 9 is paths[8], one of the nine ticked.
		grid.getChildAt(9).performClick(); // a ticked one again: unticked
		assertEquals("8", text(picker, R.id.tv_photo_picker_num));

		// Position 0 is the camera tile, which starts a capture intent rather than ticking.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent camera = shadowOf(picker).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// Creates an empty file at the capture uri's path before the result arrives, as a camera
		// would.
		new FileOutputStream(shot).close();
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(EditReleaseActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
		// The shot takes the ninth slot (index 8) left by the untick, and the picker goes straight
		// on to the editor.
		assertEquals(shot, PhotoPickerActivity.mSelectList.get(8));
		assertEquals("9", text(picker, R.id.tv_photo_picker_num));
	}

	@Test
	public void pickerWithoutTheCameraTileCropsTheTappedPhoto() throws Exception {
		photos(2);
		// Built without the feed's intent: the grid has no camera tile, so two photos give exactly
		// two children.
		PhotoPickerActivity single = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
		GridView grid = single.findViewById(R.id.gv_photo_picker_show_image);
		TestSupport.idleUntil(() -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Tapping position 0 starts an activity for a result, whose data uri points at paths[0].
		assertEquals(Photos.paths[0], shadowOf(single).getNextStartedActivityForResult().intent.getData().getPath());
	}

	@Test
	public void editorKeepsCaptionsThroughDeletesAndGoingBack() throws Exception {
		photos(3);
		openFeed("13800000403");
		GridView grid = openPicker();
		for (int i = 1; i <= 3; i++) {
			grid.getChildAt(i).performClick();
		}
		ActivityController<EditReleaseActivity> editor = next();
		EditText caption = editor.get().findViewById(R.id.et_edit_release_describe);
		GridView cells = editor.get().findViewById(R.id.gv_edit_release_image);
		for (int i = 0; i < 3; i++) {
			// Selecting cell i and then typing gives each cell its own caption, c0 to c2.
			cells.performItemClick(cells.getChildAt(i), i, 0);
			caption.setText("c" + i);
		}
		editor.get().findViewById(R.id.rl_cancle).performClick();
		// The negative button of the cancel dialog keeps the editor open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(editor.get().isFinishing());

		// A long press shows the delete marks on photo cells but not on the trailing add tile.
		cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, cells.getChildAt(2).findViewById(R.id.iv_delimg).getVisibility());
		assertEquals(View.GONE, cells.getChildAt(3).findViewById(R.id.iv_delimg).getVisibility()); // the add tile
		// Deleting the first photo drops c0; the caption box moves to the new first cell, which
		// holds c1.
		cells.getChildAt(0).findViewById(R.id.iv_delimg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, cells.getCount()); // two photos and the add tile
		assertEquals("c1", caption.getText().toString());

		// With two photos left, position 2 is the add tile.
		cells.performItemClick(cells.getChildAt(2), 2, 0); // the add tile: back to the picker
		assertTrue(editor.get().isFinishing());
		editor.pause();
		pickerScreen.restart().resume();
		editor.stop().destroy();
		// The picker's counter shows 2, so the deletion reached the shared selection list.
		assertEquals("2", text(picker, R.id.tv_photo_picker_num));
		editor = next();
		caption = editor.get().findViewById(R.id.et_edit_release_describe);
		cells = editor.get().findViewById(R.id.gv_edit_release_image);
		// Cell 1 is the former third photo: its caption c2 survived the trip back through the
		// picker.
		cells.performItemClick(cells.getChildAt(1), 1, 0);
		assertEquals("c2", caption.getText().toString());

		cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		cells.getChildAt(0).findViewById(R.id.iv_delimg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Two deletes leave one photo; deleting that one asks whether to abandon the release
		// instead of deleting.
		cells.getChildAt(0).findViewById(R.id.iv_delimg).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定放弃这次发布吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming finishes both screens and empties the shared selection.
		assertTrue(editor.get().isFinishing() && picker.isFinishing());
		assertTrue(PhotoPickerActivity.mSelectList.isEmpty());
	}

	@Test
	public void releaseLocatesWhenThePlaceIsUnknownAndStopsAtTheFirstAnswer() throws Exception {
		photos(1);
		openFeed("13800000404");
		TestSupport.locate(31.2, 121.5); // the GPS keeps reporting a fix
		openPicker().getChildAt(1).performClick();
		release(next()); // the editor is destroyed after the feed asked for a fix
		synchronized (TestSupport.server()) { // a slow server: the upload waits while fixes come in
			// Waits until the upload has started or a toast has shown, then keeps the lock for 3 s
			// more while locations keep arriving.
			TestSupport.idleUntil(() -> UploadUtil.isRelease || ShadowToast.shownToastCount() > 0);
			long answered = SystemClock.uptimeMillis();
			TestSupport.idleUntil(() -> SystemClock.uptimeMillis() > answered + 3000);
		}
		// After the lock is released the release completes; the extra second gives any later
		// location time to start it again.
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0 && !UploadUtil.isRelease);
		long done = SystemClock.uptimeMillis();
		TestSupport.idleUntil(() -> SystemClock.uptimeMillis() > done + 1000);
		// whether AMap's first answer was the fix or a failure, no later fix started the release again
		assertEquals(1, ShadowToast.shownToastCount());
		// No listeners remain, so locating stopped after the first answer.
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());

		// AMap's answer without a fix is 0, 0: the release fails and lets its photos go
		MainActivity.releases.add(new Release());
		// A pending release holding one photo, with zero coordinates, set up by hand before the
		// feed's handler gets message 1002.
		PhotoPickerActivity.mSelectList.add(Photos.paths[0]);
		MapUtil.latitude = 0;
		MapUtil.longitude = 0;
		main.get().handler.sendEmptyMessage(1002);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
		// The failure empties both the feed's release list and the picker's selection.
		assertTrue(MainActivity.releases.isEmpty() && PhotoPickerActivity.mSelectList.isEmpty());
	}

	@Test
	public void aSecondReleaseWhileOneRunsIsRefused() throws Exception {
		photos(1);
		openFeed("13800000405");
		locatedAtLogin();
		openPicker().getChildAt(1).performClick();
		synchronized (TestSupport.server()) { // the server is slow: the first release stays unfinished
			release(next());
			// The flag stays set while the held upload is unfinished.
			assertTrue(UploadUtil.isRelease);
			openPicker().getChildAt(1).performClick();
			// The second editor's release button is refused while the first release is still
			// running.
			next().get().findViewById(R.id.rl_release).performClick();
			assertEquals("上次发布还未完成", ShadowToast.getTextOfLatestToast());
		}
		// The feed returns to the foreground; now that the lock is released, the first release
		// finishes with its success toast.
		main.restart().resume();
		TestSupport.idleUntil(toast("发布成功"));
	}
}
