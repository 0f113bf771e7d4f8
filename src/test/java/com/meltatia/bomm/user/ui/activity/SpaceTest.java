/*
 * Exercises the personal space screens end to end. A Client signed in over HTTP creates events,
 * comments, spreads and blacklist entries on the server, the app itself is signed in with
 * TestSupport.loginApp, and the activity under test is built with Robolectric and polled with
 * idleUntil until its asynchronous loads arrive. The row helper binds rows straight from the
 * adapter, so assertions reach any position without scrolling. pull feeds raw touch events into a
 * PullToRefreshLayout to refresh or load more, and started waits for the next launched intent.
 * Every test takes fresh random phone numbers so earlier accounts never add to its counts.
 */
package com.meltatia.bomm.user.ui.activity;

import static com.meltatia.bomm.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.TestSupport.Client;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.common.widgets.PullToRefreshLayout;
import com.meltatia.bomm.event.activity.EventDetialActivity;
import com.meltatia.bomm.message.activity.MessageCenterActivity;
import com.meltatia.bomm.user.model.PersonalReleaseEvent;
import com.meltatia.bomm.user.model.User;
import com.meltatia.bomm.user.ui.adapter.PersonalInterspaceAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

/** My space, others' spaces and my participation, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {

	private static String newPhone() {
		// nextInt(90000000) plus 10000000 lies in 10000000..99999999, always eight digits, so the
		// result is 136 followed by eight digits, eleven in all; two calls only rarely collide.
		return "136" + (10000000 + new Random().nextInt(90000000));
	}

	/** Releases count one-photo events. */
	private static void publish(Client client, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Memos restart at m0 on every call, so after a second batch of ten the newest memo is
			// m9.
			client.publish("m" + i);
		}
	}

	/** other releases an event of one photo per memo and me comments on it; returns its id. */
	private static String commented(Client me, Client other, String... memos) throws Exception {
		String id = other.publish(memos);
		// A comment from me to the author; the participation test counts events commented this
		// way.
		me.post("/v1/review/comment", "event_id", id, "to_uid", other.user.getUid(), "content", "c", "review_type", "RW");
		return id;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shows(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The row the list shows at position (the header counts), bound and laid out afresh. */
	private static View row(AbsListView list, int position) {
		// Passing null as convertView makes the adapter inflate a new row on each call, so no
		// state from an earlier binding carries over.
		View row = list.getAdapter().getView(position, null, list);
		// Exact width of the list and a spec of 0, which is UNSPECIFIED with size 0, so the row
		// takes its natural height; measure and layout give child views real positions, which the
		// grid spacing check compares.
		row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return row;
	}

	private static void pull(PullToRefreshLayout layout, AbsListView list, boolean down) throws Exception {
		// Without an explicit text the pull waits for the success text of the head (refresh) or of
		// the foot (load more).
		pull(layout, list, down, down ? "刷新成功" : "加载成功");
	}

	/**
	 * Pulls the list down from its top (refresh) or up from its bottom (load more), as a finger
	 * does, and waits until the head or foot shows done.
	 */
	private static void pull(PullToRefreshLayout layout, AbsListView list, boolean down, String done) throws Exception {
		// Moves to the edge the gesture starts from; the idle lets the selection settle before any
		// touch is sent.
		list.setSelection(down ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The finger starts at y 100 and ends at 600 (500 down) or at -400 (500 up), the same
		// distance either way.
		float to = down ? 600 : -400;
		// All three events share the down time t and follow it by 0, 50 and 100 ms, so the layout
		// receives them as one gesture.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, to, 0));
		// The head's state text is watched for a refresh and the foot's for a load, so the wait
		// ends only when that part shows the expected result.
		idleUntil(() -> text(layout, down ? R.id.state_tv : R.id.loadstate_tv).equals(done));
	}

	/** Waits for the screen the activity starts and returns its intent. */
	private static Intent started(Activity activity) throws Exception {
		// peek leaves the intent queued and get then removes it, so the next call waits for a
		// later launch instead of returning this one again.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mySpaceShowsHeaderAndEventsAndOpensScreens() throws Exception {
		String phone = newPhone();
		User user = TestSupport.loginApp(phone);
		Client me = Client.login(phone);
		// The oldest event, with one photo; the next ones have two, three and five photos, so
		// newest first gives five, three, two, one.
		String first = me.publish("a");
		me.publish("a", "b");
		me.publish("a", "b", "c");
		me.publish("1", "2", "3", "4", "5");
		Client other = Client.login(newPhone());
		// Another user spreads and comments on the oldest event, which gives 100% and one comment
		// on its row and the one-message badge in the header.
		other.post("/v1/event/" + first + "/spread");
		other.post("/v1/review/comment", "event_id", first, "to_uid", user.getUid(), "content", "hi", "review_type", "RW");

		ActivityController<UserInterspaceActivity> controller = Robolectric.buildActivity(UserInterspaceActivity.class).setup();
		UserInterspaceActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.plv_user_interspace);
		// Four events plus the header row give a count of five.
		idleUntil(() -> list.getCount() == 5);
		assertEquals(user.getNickname(), text(activity, R.id.tv_user_interspace_user_nick_name));
		assertEquals("Bomm号：" + user.getBommAccount(), text(activity, R.id.tv_user_interspace_bomm_account));
		assertEquals("100%", text(activity, R.id.tv_user_interspace_spreading_rate));
		TextView badge = activity.findViewById(R.id.tv_user_interspace_review_message_count);
		assertEquals("1条新消息", badge.getText().toString());

		// newest first: five photos (four shown, the count on top), three, two, one
		View five = row(list, 1);
		assertTrue(shows(five, R.id.rl_list_item_release_four) && shows(five, R.id.tv_list_item_release_count));
		assertEquals("共5张", text(five, R.id.tv_list_item_release_count));
		assertTrue(shows(five, R.id.tv_list_item_release_day));
		assertTrue(shows(row(list, 2), R.id.rl_list_item_release_three));
		// Same day as the newest row, so its date is hidden; only the first row of a day shows it.
		assertFalse(shows(row(list, 2), R.id.tv_list_item_release_day));
		assertTrue(shows(row(list, 3), R.id.rl_list_item_release_two));
		View one = row(list, 4);
		assertTrue(shows(one, R.id.rl_list_item_release_one) && !shows(one, R.id.rl_list_item_release_four));
		assertEquals("传播率 100%", text(one, R.id.tv_list_item_release_spreading_rate));
		assertEquals("1条评论", text(one, R.id.tv_list_item_release_review_count));

		// Position 4 is the oldest event, the first one published.
		list.performItemClick(one, 4, 4);
		Intent detail = started(activity);
		assertEquals(EventDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first, detail.getStringExtra("eventId"));
		// the detail screen deletes it and goes back
		me.post("/v1/event/" + first + "/delete");
		IsHint.deleteEvent = true;
		// With the flag set, resuming must update the list at once: the count is checked without
		// any wait and drops from five to four, the header plus three events.
		controller.pause().resume();
		assertEquals(4, list.getCount());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		badge.performClick();
		assertEquals(MessageCenterActivity.class.getName(), started(activity).getComponent().getClassName());
		// Opening the message center hides the badge.
		assertEquals(View.GONE, badge.getVisibility());
		activity.findViewById(R.id.rl_user_center).performClick();
		assertEquals(UserCenterActivity.class.getName(), started(activity).getComponent().getClassName());
		activity.findViewById(R.id.ib_participation).performClick();
		assertEquals(ParticipationActivity.class.getName(), started(activity).getComponent().getClassName());
	}

	@Test
	public void mySpacePagesWhileHasMoreAndRefreshesFromTheStart() throws Exception {
		String phone = newPhone();
		TestSupport.loginApp(phone);
		Client me = Client.login(phone);
		publish(me, 12);
		UserInterspaceActivity activity = Robolectric.buildActivity(UserInterspaceActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.plv_user_interspace);
		PullToRefreshLayout layout = activity.findViewById(R.id.ptrl_user_interspace);
		// Twelve events but a count of eleven: the first page holds ten events plus the header.
		idleUntil(() -> list.getCount() == 11);

		pull(layout, list, false);
		// Loading more brings the other two: header + 10 + 2 = 13.
		assertEquals(13, list.getCount());
		// all on one day: only the first carries the date, after loading more too
		assertTrue(shows(row(list, 1), R.id.tv_list_item_release_day));
		// Position 12 is the last event of the second page, still on the same day, so the first
		// row's date is not repeated across pages.
		assertFalse(shows(row(list, 12), R.id.tv_list_item_release_day));

		// the last page said hasMore N: pulling up again asks nothing (offset 20 would now bring two)
		publish(me, 10);
		pull(layout, list, false);
		assertEquals(13, list.getCount());

		pull(layout, list, true);
		// A refresh starts again from the first page, one page of ten plus the header, though 22
		// events now exist.
		assertEquals(11, list.getCount());
	}

	@Test
	public void releaseRowsLabelDateChangesAndRecycledRowsResetTheCount() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Calendar day = Calendar.getInstance();
		// Only the relative times matter: two events on one evening and one on an earlier month,
		// so day and month labels can be checked.
		day.set(2024, Calendar.MARCH, 5, 20, 0);
		long march5 = day.getTimeInMillis();
		day.set(2024, Calendar.JANUARY, 20, 9, 0);
		ArrayList<PersonalReleaseEvent> events = new ArrayList<PersonalReleaseEvent>();
		// Times in order: March 5 at 20:00, an hour before that, and January 20; each event takes
		// 5 - events.size() urls before it is added, so the photo counts are 5, 4 and 3.
		for (long time : new long[] { march5, march5 - 3600000, day.getTimeInMillis() }) {
			PersonalReleaseEvent event = new PersonalReleaseEvent();
			// The adapter is given createTime as epoch milliseconds written as a string.
			event.setCreateTime(String.valueOf(time));
			event.setSpreadRate("0%");
			event.setEventUrls(new ArrayList<String>(Arrays.asList("u1", "u2", "u3", "u4", "u5").subList(0, 5 - events.size())));
			events.add(event);
		}
		PersonalInterspaceAdapter adapter = new PersonalInterspaceAdapter(context, events, R.layout.list_item_release);
		ListView parent = new ListView(context);
		View first = adapter.getView(0, null, parent);
		assertEquals("05", text(first, R.id.tv_list_item_release_day));
		assertEquals("三月", text(first, R.id.tv_list_item_release_month));
		assertTrue(shows(first, R.id.tv_list_item_release_count));
		// the second (four photos, same day) reuses the first's row
		View second = adapter.getView(1, first, parent);
		// The row bound for five photos is rebound for four on the same day, so it must hide the
		// date and also clear the count the five-photo binding showed.
		assertFalse(shows(second, R.id.tv_list_item_release_day) || shows(second, R.id.tv_list_item_release_count));
		// Another day, so this row labels its own day and month.
		View third = adapter.getView(2, null, parent);
		assertEquals("20", text(third, R.id.tv_list_item_release_day));
		assertEquals("一月", text(third, R.id.tv_list_item_release_month));
	}

	@Test
	public void othersSpaceShowsHeaderAndPhotoGridsAndOpensDetailAndSettings() throws Exception {
		TestSupport.loginApp(newPhone());
		Client other = Client.login(newPhone());
		String single = other.publish("one");
		// An empty memo with two photos; its row must hide the memo line.
		other.publish("", "2");
		String triple = other.publish("x", "y", "z");
		other.post("/v1/ecif/user/curr/slogan/update", "slogan", "hello");

		Intent intent = new Intent().putExtra("uId", other.user.getUid());
		OthersInterspaceActivity activity = Robolectric.buildActivity(OthersInterspaceActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.psv_others_interspace);
		// Three events plus the header.
		idleUntil(() -> list.getCount() == 4);
		assertEquals(other.user.getNickname(), text(activity, R.id.tv_other_interspace_user_nick_name));
		assertEquals("hello", text(activity, R.id.tv_other_interspace_user_slogan));
		// The other user is new, so the count reads 1 after this single opening of the space.
		assertEquals("1", text(activity, R.id.tv_other_interspace_view_count));

		View three = row(list, 1), two = row(list, 2), one = row(list, 3);
		// Each grid has as many columns as its event has photos: 3, 2 and 1.
		assertEquals(3, ((GridView) three.findViewById(R.id.cgv_list_item_others_interspace_images)).getNumColumns());
		assertEquals(2, ((GridView) two.findViewById(R.id.cgv_list_item_others_interspace_images)).getNumColumns());
		assertEquals(1, ((GridView) one.findViewById(R.id.cgv_list_item_others_interspace_images)).getNumColumns());
		assertFalse(shows(two, R.id.tv_list_item_others_interspace_memo));
		assertEquals("one", text(one, R.id.tv_list_item_others_interspace_memo));
		assertEquals(other.user.getNickname(), text(one, R.id.tv_list_item_others_interspace_nickname));
		assertEquals("0分钟前", text(one, R.id.tv_list_item_others_interspace_time));

		GridView photos = three.findViewById(R.id.cgv_list_item_others_interspace_images);
		// The second cell begins right of the first cell's right edge, so the cells are spaced
		// apart horizontally.
		assertTrue(photos.getChildAt(1).getLeft() > photos.getChildAt(0).getRight());
		// A tap on a photo, with no view passed, must open the detail of that photo's event.
		photos.performItemClick(null, 2, 2);
		assertEquals(triple, started(activity).getStringExtra("eventId"));
		// The single event's row opens its detail through its own clickable area as well.
		one.findViewById(R.id.ll_go_event_detial).performClick();
		Intent detail = started(activity);
		assertEquals(EventDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(single, detail.getStringExtra("eventId"));

		activity.findViewById(R.id.rl_other_moreset).performClick();
		Intent settings = started(activity);
		assertEquals(FriendSetActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(other.user.getUid(), settings.getStringExtra("uId"));
		assertEquals("S", settings.getStringExtra("relationType"));
		assertEquals(other.user.getNickname(), settings.getStringExtra("nickName"));
	}

	@Test
	public void othersSpacePagesAndRefreshes() throws Exception {
		User me = TestSupport.loginApp(newPhone());
		Client other = Client.login(newPhone());
		publish(other, 12);
		Intent intent = new Intent().putExtra("uId", other.user.getUid());
		OthersInterspaceActivity activity = Robolectric.buildActivity(OthersInterspaceActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.psv_others_interspace);
		PullToRefreshLayout layout = activity.findViewById(R.id.prl_others_interspace_refresh);
		idleUntil(() -> list.getCount() == 11);

		pull(layout, list, false);
		// Ten plus the header, then the other two events: 13.
		assertEquals(13, list.getCount());
		publish(other, 10);
		pull(layout, list, false);
		// The last page reported no more, so a pull up adds nothing even though ten more events
		// exist.
		assertEquals(13, list.getCount());

		pull(layout, list, true);
		assertEquals(11, list.getCount());
		// After the refresh the newest row is the last event of the second batch.
		assertEquals("m9", text(row(list, 1), R.id.tv_list_item_others_interspace_memo));

		// error replies end the pulls too
		other.post("/v1/user/relation/black/" + me.getUid() + "/make");
		pull(layout, list, true, "刷新失败");
		pull(layout, list, false, "加载失败");
	}

	@Test
	public void othersSpaceOfAMissingUserOrOneWhoBlacklistedMeToasts() throws Exception {
		User me = TestSupport.loginApp(newPhone());
		Intent intent = new Intent().putExtra("uId", "no-such-user");
		Robolectric.buildActivity(OthersInterspaceActivity.class, intent).setup();
		// A uid the server does not know must end in this toast.
		idleUntil(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		Client other = Client.login(newPhone());
		other.publish("one");
		other.post("/v1/user/relation/black/" + me.getUid() + "/make");
		intent = new Intent().putExtra("uId", other.user.getUid());
		OthersInterspaceActivity activity = Robolectric.buildActivity(OthersInterspaceActivity.class, intent).setup().get();
		idleUntil(() -> "对方已将你加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
		// no profile yet: more opens nothing; once unblocked, a pull shows the space
		activity.findViewById(R.id.rl_other_moreset).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		other.post("/v1/user/relation/black/" + me.getUid() + "/delete");
		ListView list = activity.findViewById(R.id.psv_others_interspace);
		// After the block is lifted, a refresh must load the header plus the one event.
		pull(activity.findViewById(R.id.prl_others_interspace_refresh), list, true);
		assertEquals(2, list.getCount());
	}

	@Test
	public void participationShowsCommentedEventsPagesAndOpensDetail() throws Exception {
		String phone = newPhone();
		TestSupport.loginApp(phone);
		Client me = Client.login(phone);
		Client other = Client.login(newPhone());
		// Eleven one-photo events and then a three-photo one as the newest: 12 in all.
		for (int i = 0; i < 11; i++) {
			commented(me, other, "m");
		}
		commented(me, other, "a", "b", "c");
		ParticipationActivity activity = Robolectric.buildActivity(ParticipationActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.plv_participation);
		PullToRefreshLayout layout = activity.findViewById(R.id.ptrl_participation);
		// GridView rows have no header here, so the first page is exactly ten.
		idleUntil(() -> grid.getCount() == 10);
		assertEquals(2, grid.getNumColumns());
		// Position 0 is the newest event, the one with three photos.
		assertEquals("共3张", text(row(grid, 0), R.id.tv_item_grid_commnet_count));

		pull(layout, grid, false);
		// Load more brings the other two: 12.
		assertEquals(12, grid.getCount());
		// hasMore N: pulling up again asks nothing (offset 20 would now bring two)
		String newest = null;
		for (int i = 0; i < 10; i++) {
			// newest ends as the id of the last of these ten events.
			newest = commented(me, other, "m");
		}
		pull(layout, grid, false);
		assertEquals(12, grid.getCount());

		activity.onRefresh(layout); // as a pull down does: the old rows go at once, none is left to tap before the reply
		assertEquals(0, grid.getCount());
		// The refresh brings back the first page of ten, and position 0 is now the latest
		// commented event.
		idleUntil(() -> grid.getCount() == 10);
		grid.performItemClick(row(grid, 0), 0, 0);
		Intent detail = started(activity);
		assertEquals(EventDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest, detail.getStringExtra("eventId"));
	}
}
