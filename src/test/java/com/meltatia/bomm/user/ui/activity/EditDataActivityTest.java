/*
 * Exercises the profile editor end to end against the test server. The cases are avatar and
 * background upload through PhotoPickerActivity and a crop step, nickname and account saved when
 * focus moves away, gender from a dialog, birthday from a date picker, and the slogan edited in
 * SloganActivity. Every test signs in a fresh phone number before EditDataActivity is built. Media
 * answers the picker's photo-library query with a file the test writes. The sends helper counts
 * shown progress dialogs to tell whether a user action issued a request.
 */
package com.meltatia.bomm.user.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.common.activity.PhotoPickerActivity;
import com.meltatia.bomm.common.widgets.CustomDatePickerDialog;
import com.meltatia.bomm.user.util.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** Editing the profile: images through the picker and crop, the text fields, gender, birthday, slogan. */
@RunWith(RobolectricTestRunner.class)
public class EditDataActivityTest {
	/**
	 * Numbers the sign-in phones, and also makes each test's account name unique, for example
	 * "bomm_3" in the third test.
	 */
	private static int phones;
	/**
	 * Kept so the slogan test can stop and later restart and resume the editor around
	 * SloganActivity.
	 */
	private ActivityController<EditDataActivity> controller;
	private EditDataActivity edit;

	/** The phone's photo library: MediaStore rows pointing at files the test wrote. */
	public static class Media extends ContentProvider {
		/**
		 * Static so that pickAndCrop can set it before the provider is built, and query can read
		 * it later.
		 */
		static String path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void signInAndOpen() throws Exception {
		TestSupport.loginApp("1370000" + String.format("%04d", ++phones));
		controller = Robolectric.buildActivity(EditDataActivity.class).setup();
		edit = controller.get();
	}

	private String text(int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return edit.getString(id);
	}

	private static void toastIs(String expected) throws Exception {
		TestSupport.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Makes an 8×8 PNG with one pixel set to rgb. Different colours give different bytes, so the
	 * uploaded avatar and background can be told apart byte for byte.
	 */
	private static byte[] png(int rgb) throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Taps a row, picks the library's photo in the picker, crops it to the given bytes and hands the result back. */
	private void pickAndCrop(int row, byte[] cropped) throws Exception {
		// Storage is marked mounted, and the library file and its provider exist before the row is
		// tapped, because the picker fills its grid when it is set up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), png(0xff0000));
		Media.path = photo.getAbsolutePath();
		// Registers Media under "media", MediaStore's authority, so the picker's image queries
		// reach it.
		Robolectric.buildContentProvider(Media.class).create("media");

		edit.findViewById(row).performClick();
		// toPicker is used twice: first to build the picker, and later to route the picker's
		// result back to the editor.
		IntentForResult toPicker = shadowOf(edit).getNextStartedActivityForResult();
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gv_photo_picker_show_image);
		TestSupport.idleUntil(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount()); // the camera tile, then the photo
		// Position 1 is the library photo, since position 0 is the camera tile.
		grid.performItemClick(null, 1, 1);

		IntentForResult toCrop = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", toCrop.intent.getAction());
		assertEquals(Uri.fromFile(photo), toCrop.intent.getData());
		Uri output = toCrop.intent.getParcelableExtra("output");
		// The test writes the given bytes to the output file named in the crop intent, then
		// reports RESULT_OK to the picker with an empty intent.
		Files.write(new File(output.getPath()).toPath(), cropped);
		shadowOf(picker).receiveResult(toCrop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker's own result is forwarded to the editor as the answer to toPicker, and that
		// triggers the upload.
		shadowOf(edit).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	private static byte[] fetch(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			// Reads one byte at a time until read returns -1, so the whole served file is
			// compared.
			for (int b; (b = in.read()) >= 0;) out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	public void avatarAndBackgroundUploadThroughPickerAndCrop() throws Exception {
		byte[] avatar = png(0x00ff00);
		pickAndCrop(R.id.rl_user_img, avatar);
		toastIs(string(R.string.portrait_success_message));
		// The URL the server stored for the avatar must serve exactly the cropped bytes.
		assertArrayEquals(avatar, fetch(UserInfo.initUser.getAvatar()));

		byte[] background = png(0x0000ff);
		pickAndCrop(R.id.rl_background, background);
		toastIs(string(R.string.background_success_message));
		assertArrayEquals(background, fetch(UserInfo.initUser.getBackground()));
	}
	@Test
	public void nicknameAndAccountSaveWhenTheFieldLosesFocus() throws Exception {
		EditText nick = (EditText) edit.findViewById(R.id.et_nick_name);
		EditText account = (EditText) edit.findViewById(R.id.et_bomm_account);
		// Tapping the row puts the nickname in edit mode. Moving focus to the account field is
		// what saves it.
		edit.findViewById(R.id.rl_nick_name).performClick();
		nick.setText("新昵称");
		account.requestFocus();
		toastIs(string(R.string.nickname_success_message));
		assertEquals("新昵称", UserInfo.initUser.getNickname());

		account.setText("bomm_" + phones);
		nick.requestFocus();
		toastIs(string(R.string.bomm_account_success_message));
		assertEquals("bomm_" + phones, UserInfo.initUser.getBommAccount());
		// A saved account is also written to the "user_info" preferences under "account".
		assertEquals("bomm_" + phones, edit.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("account", null));

		// an account may be changed once: a second change is refused and the field shows the saved one
		edit.findViewById(R.id.rl_bomm_account).performClick();
		account.setText("bomm_again_" + phones);
		nick.requestFocus();
		toastIs(string(R.string.bomm_account_error));
		assertEquals("bomm_" + phones, account.getText().toString());
	}

	@Test
	public void genderFromTheDialog() throws Exception {
		assertEquals(string(R.string.unknown), text(R.id.tv_gender));
		edit.findViewById(R.id.rl_gender).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// choose_two is the woman option, stored on the server as "F".
		dialog.findViewById(R.id.choose_two).performClick();
		toastIs(string(R.string.gender_success_message));
		assertEquals(string(R.string.woman), text(R.id.tv_gender));
		assertEquals("F", UserInfo.initUser.getGender());
	}

	/** Opens the birthday picker, sets a date on it (month 0-based) and confirms. */
	private CustomDatePickerDialog pickBirthday(int year, int month, int day) {
		edit.findViewById(R.id.rl_birthday).performClick();
		CustomDatePickerDialog picker = (CustomDatePickerDialog) ShadowDialog.getLatestDialog();
		if (year > 0) {
			picker.getDatePicker().updateDate(year, month, day);
		}
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return picker;
	}

	@Test
	public void sloganEditedWithACounterAndSaved() throws Exception {
		edit.findViewById(R.id.rl_slogan).performClick();
		// The editor is paused and stopped before SloganActivity is built, as it would be when the
		// new screen comes up. No result is handed back, so the toast and new slogan must show up
		// through restart and resume.
		controller.pause().stop();
		ActivityController<SloganActivity> sloganController = Robolectric.buildActivity(SloganActivity.class,
				shadowOf(edit).getNextStartedActivityForResult().intent).setup();
		SloganActivity slogan = sloganController.get();
		TextView counter = (TextView) slogan.findViewById(R.id.tv_number);
		assertEquals("60", counter.getText().toString());
		((EditText) slogan.findViewById(R.id.et_slogan)).setText("天天向上");
		// The counter shows the remaining characters out of 60, so four characters leave 56.
		assertEquals("56", counter.getText().toString());
		slogan.findViewById(R.id.rl_save).performClick();
		TestSupport.idleUntil(() -> slogan.isFinishing());

		sloganController.pause();
		controller.restart().resume();
		assertEquals(string(R.string.slogan_success_message), ShadowToast.getTextOfLatestToast());
		assertEquals("天天向上", text(R.id.tv_slogan));
	}
	/** Runs a user action and tells whether it sent a request (each one here shows the progress dialog). */
	private static boolean sends(Runnable action) {
		int before = progressDialogs();
		action.run();
		shadowOf(Looper.getMainLooper()).idle();
		return progressDialogs() > before;
	}

	private static int progressDialogs() {
		int n = 0;
		// This counts every ProgressDialog in the shown list, so a new request raises the count
		// even if an earlier dialog has since closed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += d instanceof ProgressDialog ? 1 : 0;
		}
		return n;
	}

	@Test
	public void blankOrUnchangedFieldsAndGenderSendNothing() throws Exception {
		EditText nick = (EditText) edit.findViewById(R.id.et_nick_name);
		EditText account = (EditText) edit.findViewById(R.id.et_bomm_account);
		String nickname = UserInfo.initUser.getNickname();
		nick.requestFocus();
		// A nickname of only a space is rejected on blur with a toast, the field gets its old
		// value back, and no request goes out.
		nick.setText(" ");
		assertFalse(sends(() -> account.requestFocus()));
		assertEquals(string(R.string.nickname_not_null), ShadowToast.getTextOfLatestToast());
		assertEquals(nickname, nick.getText().toString());

		// An emptied account field is refilled with the saved account without a request, and later
		// focus changes with nothing changed also send nothing.
		account.setText("");
		assertFalse(sends(() -> nick.requestFocus()));
		assertEquals(UserInfo.initUser.getBommAccount(), account.getText().toString());
		assertFalse(sends(() -> account.requestFocus()));
		assertFalse(sends(() -> nick.requestFocus())); // both unchanged

		edit.findViewById(R.id.rl_gender).performClick();
		// Saving choose_one once means that choosing it again is unchanged: the dialog just closes
		// and nothing is sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_one).performClick();
		toastIs(string(R.string.gender_success_message));
		edit.findViewById(R.id.rl_gender).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(sends(() -> dialog.findViewById(R.id.choose_one).performClick()));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void birthdayFromTheDatePickerIgnoresFutureAndUnchangedDates() throws Exception {
		// The picker month is 0-based, so (1990, 2, 5) is shown and stored as "1990-3-5".
		pickBirthday(1990, 2, 5);
		toastIs(string(R.string.birthday_success_message));
		assertEquals("1990-3-5", text(R.id.tv_birthday));
		assertEquals("1990-3-5", UserInfo.initUser.getBirthday());

		// the picker opens on the stored birthday; confirming it unchanged sends nothing
		assertFalse(sends(() -> {
			CustomDatePickerDialog picker = pickBirthday(-1, 0, 0);
			assertEquals(1990, picker.getDatePicker().getYear());
			assertEquals(2, picker.getDatePicker().getMonth());
			assertEquals(5, picker.getDatePicker().getDayOfMonth());
		}));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow is a future date, so it is dropped without a request and the shown birthday
		// stays 1990-3-5.
		assertFalse(sends(() -> pickBirthday(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))));
		assertEquals("1990-3-5", text(R.id.tv_birthday));

		day.add(Calendar.DAY_OF_MONTH, -1); // today is not in the future
		assertTrue(sends(() -> pickBirthday(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))));
		// The expected text adds 1 to the 0-based month, the same way the screen formats it.
		String today = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
		TestSupport.idleUntil(() -> today.equals(text(R.id.tv_birthday)));
	}
}
