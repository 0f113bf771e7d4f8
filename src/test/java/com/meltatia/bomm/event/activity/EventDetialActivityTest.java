/*
 * Drives EventDetialActivity under Robolectric as the signed-in user ME, while other users act
 * through TestSupport.Client calls that publish events, comment, reply and blacklist on the test
 * server. Each test seeds an event and its comments first, then start or open builds the activity
 * and waits for the comment list's adapter. Rows are read and clicked through the adapter, where
 * position 0 is the header, so comment n is row n. Assertions cover the header views, the comment
 * box's hint and text, the comment count label and toasts, and follow the started intents into the
 * report and space activities. send and the row helpers model typing and tapping, and each waits
 * on the list size because replies arrive asynchronously.
 */
package com.meltatia.bomm.event.activity;

import static com.meltatia.bomm.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.TestSupport.Client;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.user.model.User;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;
import com.meltatia.bomm.user.ui.activity.UserInterspaceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The event detail: header, comments, replies and drafts, deleting, "more", spaces, errors. */
@RunWith(RobolectricTestRunner.class)
public class EventDetialActivityTest {

	/**
	 * The signed-in app user and two other clients who publish and comment.
	 */
	private static final String ME = "13800050001", A = "13800050002", B = "13800050003";

	private User me;
	private ActivityController<EventDetialActivity> controller;
	private EventDetialActivity activity;
	private ListView list;

	@Before
	public void signIn() throws Exception {
		me = TestSupport.loginApp(ME);
	}

	/** Opens the detail as intent asks, as the signed-in user. */
	private void start(Intent intent) {
		// setup() runs the activity through create, start and resume; the controller is kept so
		// the report test can later pause and resume the same activity.
		controller = Robolectric.buildActivity(EventDetialActivity.class, intent).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.lv_red_comment);
	}

	private void start(String eventId) {
		start(new Intent(RuntimeEnvironment.getApplication(), EventDetialActivity.class).putExtra("eventId", eventId));
	}

	/** Opens the detail of eventId and waits for it to load. */
	private void open(String eventId) throws Exception {
		start(eventId);
		// The adapter is set only once the event has loaded, so every test that reads rows waits
		// for it first.
		idleUntil(() -> list.getAdapter() != null);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A row of the list (0 is the header). */
	private View row(int position) {
		// A null convertView makes the adapter build a fresh row each time, so tests read and
		// click the adapter's current data without needing a laid-out list.
		return list.getAdapter().getView(position, null, list);
	}

	private String rowText(int position) {
		return ((TextView) row(position).findViewById(R.id.tv_lic_reply)).getText().toString();
	}

	private void tapRow(int position) {
		// The position is passed as both the item position and its id to the list's item click
		// listener.
		list.performItemClick(row(position), position, position);
	}

	private EditText box() {
		return (EditText) activity.findViewById(R.id.et_red_message);
	}

	/** Types text into the comment box and sends it; waits for the list to reach rows rows. */
	private void send(String text, int rows) throws Exception {
		// the box has the focus (Robolectric keeps the activity's focus apart)
		box().requestFocus();
		shadowOf(activity).setCurrentFocus(box());
		box().setText(text);
		activity.findViewById(R.id.btn_red_send).performClick();
		// The row count includes the header: one seeded comment gives 2 rows, and one sent comment
		// raises that to 3.
		idleUntil(() -> list.getAdapter().getCount() == rows);
	}

	private static String comment(Client client, String eventId, User to, String content) throws Exception {
		// Each call adds one comment row to the event once the detail loads.
		return client.post("/v1/review/comment", "event_id", eventId, "to_uid", to.getUid(), "content", content, "review_type", "RW");
	}

	@Test
	public void showsTheEventAndSendsAComment() throws Exception {
		Client a = Client.login(A);
		// Two memos make two pages in the header, which the two indicator dots and the memo that
		// changes with the pager page confirm.
		String id = a.publish("第一张", "第二张");
		comment(a, id, a.user, "好看");
		open(id);

		assertTrue(box().getHeight() > 0); // the bar leaves room for the box between its margins
		assertEquals(a.user.getNickname(), text(R.id.tv_edh_nickname));
		assertEquals("第一张", text(R.id.tv_edh_memo));
		// The count starts at 1 for the seeded comment and goes to 2 after the send.
		assertEquals("1", text(R.id.tv_edh_reviewmessagecount));
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ll_edh_point)).getChildCount());
		assertEquals("好看", rowText(1));
		((ViewPager) activity.findViewById(R.id.vp_edh_page)).setCurrentItem(1);
		assertEquals("第二张", text(R.id.tv_edh_memo));

		// The new comment lands at row 2, after the header and the seeded comment, and the box is
		// emptied once it is sent.
		send("不错", 3);
		assertEquals("不错", rowText(2));
		assertEquals("2", text(R.id.tv_edh_reviewmessagecount));
		assertEquals("", box().getText().toString());
	}

	@Test
	public void tappingCommentsRepliesToTheirAuthorsAndKeepsDrafts() throws Exception {
		Client a = Client.login(A), b = Client.login(B);
		String id = a.publish("一张");
		comment(a, id, a.user, "A 说");
		comment(b, id, a.user, "B 说");
		open(id);

		// Tapping a comment turns the box into a reply to its author; the typed draft is kept per
		// target, so switching to B shows an empty box and going back to A restores the draft.
		tapRow(1);
		assertEquals("回复" + a.user.getNickname() + "：", box().getHint().toString());
		box().setText("给 A");
		tapRow(2);
		assertEquals("回复" + b.user.getNickname() + "：", box().getHint().toString());
		assertEquals("", box().getText().toString());
		tapRow(1);
		assertEquals("给 A", box().getText().toString());

		send("给 A", 4);
		// A sent reply shows as the reply prefix, the author's nickname and a full-width colon
		// before the text, and it raises the count to 3.
		assertEquals("回复" + a.user.getNickname() + "：给 A", rowText(3));
		assertEquals("3", text(R.id.tv_edh_reviewmessagecount));

		// a comment begun to the publisher, then a comment tapped: what is sent is a reply
		box().setText("想说");
		// Tapping B's comment replaces the draft meant for the publisher, so the sent text goes
		// out as a reply to B.
		tapRow(2);
		send("给 B", 5);
		assertEquals("回复" + b.user.getNickname() + "：给 B", rowText(4));
	}

	@Test
	public void deletingOwnCommentTakesItOffAndCountsDown() throws Exception {
		Client a = Client.login(A);
		String id = a.publish("一张");
		comment(a, id, a.user, "沙发");
		open(id);
		send("我的", 3);
		assertEquals("2", text(R.id.tv_edh_reviewmessagecount));

		// Row 2 is ME's own comment: tapping it leaves the plain comment hint and opens a dialog
		// with a delete button instead.
		tapRow(2);
		assertEquals(activity.getString(R.string.comment_hint), box().getHint().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		// Back to 2 rows, the header and the remaining comment, and the count drops back to 1.
		idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("沙发", rowText(1));
		assertEquals("1", text(R.id.tv_edh_reviewmessagecount));
	}

	@Test
	public void moreDeletesOwnEventAndMySpaceShowsIt() throws Exception {
		// The app and the client sign in as the same user, so the event is ME's own and can be
		// reached from UserInterspaceActivity.
		TestSupport.loginApp("13800050005");
		String id = Client.login("13800050005").publish("我的");
		ActivityController<UserInterspaceActivity> space = Robolectric.buildActivity(UserInterspaceActivity.class).setup();
		ListView releases = (ListView) space.get().findViewById(R.id.plv_user_interspace);
		// The space list holds two entries and the release sits at position 1, which is clicked to
		// start the detail.
		idleUntil(() -> releases.getCount() == 2);
		releases.performItemClick(releases.getAdapter().getView(1, null, releases), 1, 1);
		idleUntil(() -> shadowOf(space.get()).peekNextStartedActivity() != null);
		// The space is paused while the detail covers it and resumed after the detail finishes; by
		// then its list has to have dropped the deleted event.
		space.pause();
		start(shadowOf(space.get()).getNextStartedActivity());
		idleUntil(() -> list.getAdapter() != null);

		activity.findViewById(R.id.rl_more).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// For the user's own event the more dialog hides reporting and offers deletion.
		assertEquals(View.GONE, more.findViewById(R.id.rl_report).getVisibility());
		more.findViewById(R.id.rl_delete).performClick();
		idleUntil(() -> activity.isFinishing());
		space.resume();
		assertEquals(activity.getString(R.string.delete_event_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, releases.getCount());
		// Client.get raises IllegalStateException carrying the server's error, and the deleted
		// event is expected to answer EVENT_NOT_EXIST.
		try {
			Client.login(A).get("/v1/event/" + id + "/detail", "offset", "0", "limit", "1");
			fail("the event is still there");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().contains("EVENT_NOT_EXIST"));
		}
	}

	@Test
	public void moreReportsOthersEventAndTheToastShowsOnReturn() throws Exception {
		String id = Client.login(A).publish("一张");
		open(id);

		activity.findViewById(R.id.rl_more).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// For another user's event the more dialog hides deletion and offers reporting.
		assertEquals(View.GONE, more.findViewById(R.id.rl_delete).getVisibility());
		more.findViewById(R.id.rl_report).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(id, intent.getStringExtra("event_id"));
		ReportListActivity reports = Robolectric.buildActivity(ReportListActivity.class, intent).setup().get();
		reports.findViewById(R.id.rl_rl_violence).performClick();
		intent = shadowOf(reports).getNextStartedActivity();
		EditReportActivity edit = Robolectric.buildActivity(EditReportActivity.class, intent).setup().get();
		EditText reason = (EditText) edit.findViewById(R.id.et_report_content);
		reason.requestFocus();
		shadowOf(edit).setCurrentFocus(reason);
		reason.setText("暴力图片");
		// After four characters are typed the counter shows 196.
		assertEquals("196", ((TextView) edit.findViewById(R.id.tv_report_number)).getText().toString());
		edit.findViewById(R.id.rl_save).performClick();
		// Saving finishes both the edit screen and the report list.
		idleUntil(() -> edit.isFinishing() && reports.isFinishing());

		// The success toast appears only when the detail resumes, through the IsHint.reportEvent
		// flag; a second resume checks that the flag was cleared so the toast shows only once.
		controller.pause().resume();
		assertEquals(activity.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		assertEquals(false, IsHint.reportEvent);
	}

	@Test
	public void avatarAndNicknamesOpenSpaces() throws Exception {
		Client a = Client.login(A), self = Client.login(ME);
		String id = a.publish("一张");
		comment(a, id, a.user, "A 说");
		comment(self, id, a.user, "我说");
		open(id);

		// The avatar opens the publisher's space asynchronously, hence the wait before reading the
		// intent, which carries the uId extra.
		activity.findViewById(R.id.civ_edh_picture).performClick();
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OthersInterspaceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(a.user.getUid(), intent.getStringExtra("uId"));

		// Row 2 is ME's comment, so its nickname opens the user's own space at once; row 1's
		// avatar opens A's space only after a wait.
		row(2).findViewById(R.id.tv_lic_nick_name).performClick();
		assertEquals(UserInterspaceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		row(1).findViewById(R.id.civ_lic_head_portrait).performClick();
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(a.user.getUid(), shadowOf(activity).getNextStartedActivity().getStringExtra("uId"));
	}

	@Test
	public void replyNicknamesOpenTheSpaceOfTheUserRepliedTo() throws Exception {
		Client a = Client.login(A), self = Client.login(ME);
		String id = a.publish("一张");
		// Two replies by ME: one to A, and one to ME itself.
		self.post("/v1/review/comment", "event_id", id, "to_uid", a.user.getUid(), "content", "回 A", "review_type", "RY");
		self.post("/v1/review/comment", "event_id", id, "to_uid", me.getUid(), "content", "回自己", "review_type", "RY");
		open(id);

		// A reply to another user opens OthersInterspaceActivity with that user's uId; a reply to
		// ME opens UserInterspaceActivity.
		tapReplyNickname(1);
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OthersInterspaceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(a.user.getUid(), intent.getStringExtra("uId"));
		tapReplyNickname(2);
		assertEquals(UserInterspaceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private void tapReplyNickname(int position) {
		TextView reply = (TextView) row(position).findViewById(R.id.tv_lic_reply);
		((Spanned) reply.getText()).getSpans(0, reply.length(), ClickableSpan.class)[0].onClick(reply);
	}

	@Test
	public void missingOrBlockedEventShowsItsToast() throws Exception {
		Client owner = Client.login("13800050004");
		String id = owner.publish("一张");
		// The owner blacklists ME, so opening this event has to give the blacklist toast.
		owner.post("/v1/user/relation/black/" + me.getUid() + "/make");

		// An id with no event behind it gives event_not_exists, and the more button then does
		// nothing; the later start replaces the activity with the blocked event.
		start("404404");
		idleUntil(() -> activity.getString(R.string.event_not_exists).equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.rl_more).performClick(); // no event to act on: nothing happens
		start(id);
		idleUntil(() -> activity.getString(R.string.blacklist_not_visit).equals(ShadowToast.getTextOfLatestToast()));
	}
}
