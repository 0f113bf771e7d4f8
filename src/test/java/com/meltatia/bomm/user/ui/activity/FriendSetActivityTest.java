/*
 * Checks FriendSetActivity, the settings screen for another user, against the test server. A
 * stranger ("S") can be asked through FriendApplyActivity, a friend ("F") can be deleted, and
 * anyone can be blacklisted or reported. Each test signs in me and creates other, called 小明, then
 * opens the screen with other's uid, nickname and relation type. Confirmations go through the
 * screen's AlertDialog, and results are checked through toasts and through other's own client
 * calls to the server.
 */
package com.meltatia.bomm.user.ui.activity;

import static com.meltatia.bomm.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.TestSupport.Client;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.event.activity.ReportListActivity;
import com.meltatia.bomm.releation.activity.FriendListActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friend settings for another user: apply, delete, blacklist, report. */
@RunWith(RobolectricTestRunner.class)
public class FriendSetActivityTest {

	private Client me;
	private Client other;

	@Before
	public void setUp() throws Exception {
		me = FriendListActivityTest.signIn();
		other = FriendListActivityTest.user("小明");
	}

	/**
	 * The relation type decides which rows show: with "S" the delete button is gone, and with "F"
	 * the add row is gone.
	 */
	private ActivityController<FriendSetActivity> open(String relationType) {
		Intent intent = new Intent().putExtra("uId", other.user.getUid()).putExtra("nickName", "小明").putExtra("relationType", relationType);
		return Robolectric.buildActivity(FriendSetActivity.class, intent).setup();
	}

	/** Clicks the view and then the positive button of the dialog it asks with. */
	private static void clickAndAffirm(View view) {
		view.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void awaitToast(String text) throws Exception {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private FriendApplyActivity applyTo(String uId) {
		return Robolectric.buildActivity(FriendApplyActivity.class, new Intent().putExtra("uId", uId)).setup().get();
	}

	@Test
	public void aStrangerIsAskedThroughTheApplyScreen() throws Exception {
		FriendSetActivity set = open("S").get();
		assertEquals("小明", ((TextView) set.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, set.findViewById(R.id.btn_fs_delete_friend).getVisibility());
		set.findViewById(R.id.re_ufs_add_friend).performClick();
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(FriendApplyActivity.class.getName(), next.getComponent().getClassName());

		FriendApplyActivity apply = Robolectric.buildActivity(FriendApplyActivity.class, next).setup().get();
		EditText word = apply.findViewById(R.id.et_fa_apply_info);
		TextView number = apply.findViewById(R.id.tv_number);
		// The counter shows what is left of 60 characters, so the six characters of 我是你的同学 leave
		// 54.
		assertEquals("60", number.getText().toString());
		word.setText("   ");
		// If a blank message were sent, a progress dialog would become the latest dialog. The
		// message in assertSame describes that failing case.
		Dialog before = ShadowDialog.getLatestDialog();
		apply.findViewById(R.id.rl_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame("a blank message is sent", before, ShadowDialog.getLatestDialog());
		word.setText("我是你的同学");
		assertEquals("54", number.getText().toString());
		apply.findViewById(R.id.rl_save).performClick();
		awaitToast(apply.getString(R.string.apply_send_success));
		assertTrue(apply.isFinishing());
		// Other's apply list must hold the exact apply word sent.
		assertTrue(other.get("/v1/user/relation/friend/apply/list", "offset", "0", "limit", "10").contains("\"applyWord\":\"我是你的同学\""));
	}

	@Test
	public void applyingToYourselfOrToWhoBlacklistedYouIsRefused() throws Exception {
		// An apply to my own uid is refused with a toast, and the screen stays open.
		FriendApplyActivity apply = applyTo(me.user.getUid());
		((EditText) apply.findViewById(R.id.et_fa_apply_info)).setText("hi");
		apply.findViewById(R.id.rl_save).performClick();
		awaitToast(apply.getString(R.string.friend_yourself));
		assertFalse(apply.isFinishing());

		// Once other blacklists me, my apply to them is refused in the same way.
		other.post("/v1/user/relation/black/" + me.user.getUid() + "/make");
		apply = applyTo(other.user.getUid());
		((EditText) apply.findViewById(R.id.et_fa_apply_info)).setText("hi");
		apply.findViewById(R.id.rl_save).performClick();
		awaitToast(apply.getString(R.string.blacklist_not_visit));
		assertFalse(apply.isFinishing());
	}

	@Test
	public void aFriendIsDeletedAfterAsking() throws Exception {
		FriendListActivityTest.befriend(other, me);
		FriendSetActivity set = open("F").get();
		assertEquals(View.GONE, set.findViewById(R.id.re_ufs_add_friend).getVisibility());
		clickAndAffirm(set.findViewById(R.id.btn_fs_delete_friend));
		awaitToast("删除成功");
		assertFalse(other.get("/v1/user/relation/friend/list", "offset", "0", "limit", "10").contains(me.user.getUid()));
	}

	@Test
	public void aDeletionThatFailsSaysNoSuccess() throws Exception {
		FriendListActivityTest.befriend(other, me);
		// Sessions are dropped and the saved password is changed to "wrong", so the delete has to
		// log in again and that login fails.
		TestSupport.server().dropSessions();
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
		clickAndAffirm(open("F").get().findViewById(R.id.btn_fs_delete_friend));
		idleUntil(() -> ShadowToast.showedToast("用户不存在")); // logging in again failed
		// The extra idle lets any later toast be shown, so the last assertion proves no success
		// toast replaced the failure.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blacklistingAfterAskingShutsThemOut() throws Exception {
		FriendSetActivity set = open("S").get();
		clickAndAffirm(set.findViewById(R.id.re_ufs_add_blacklist));
		awaitToast(set.getString(R.string.add_blacklist_success));
		try {
			other.get("/v1/ecif/user/" + me.user.getUid() + "/space/detail", "offset", "0", "limit", "1");
			// Reaching this line means other's request was not refused. AssertionError is not an
			// IllegalStateException, so it is not caught by the clause below.
			throw new AssertionError("space still open");
		} catch (IllegalStateException refused) {
			// The refusal must name BLACK_YOU, the blacklist reason.
			assertTrue(refused.getMessage().contains("BLACK_YOU"));
		}
	}

	@Test
	public void reportOpensTheReportListAndItsSuccessShowsOnReturn() throws Exception {
		ActivityController<FriendSetActivity> controller = open("S");
		FriendSetActivity set = controller.get();
		set.findViewById(R.id.re_ufs_report).performClick();
		Intent report = shadowOf(set).getNextStartedActivity();
		assertEquals(ReportListActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("user", report.getStringExtra("reportType"));
		assertEquals(other.user.getUid(), report.getStringExtra("uId"));

		// Toasts are cleared before the flag is set, so the count below covers only what the
		// resumes show.
		ShadowToast.reset();
		controller.pause();
		IsHint.reportUser = true;
		controller.resume();
		assertEquals(set.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
		// A second pause and resume shows no further toast, so a set flag gives one report toast.
		controller.pause().resume();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
