/*
 * Checks MessageCenterActivity against the TestSupport server: setUp signs the app in as a fresh
 * user, publishes an event through a client for that same phone, has a second fresh user comment
 * on it, then opens the screen and waits for its list adapter. The tests read the one resulting
 * row and tap the row, the nickname and the avatar, expecting the event detail and the commenter's
 * space, or a toast when the event is gone or the commenter has blocked the viewer.
 */
package com.meltatia.bomm.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.TestSupport.Client;
import com.meltatia.bomm.event.activity.EventDetialActivity;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;
import com.meltatia.bomm.user.util.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Messages: others' comments on my events, each opening the event and the commenter's space. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
	/**
	 * Static and incremented by each setUp, so every test signs up new phones: the first run gives
	 * the suffix 0001 to both users, under different prefixes.
	 */
	private static int phones;
	private Client me, other;
	private String eventId;
	private MessageCenterActivity center;
	private ListView list;

	/** Signs the app in, has another user comment on an event of mine, and opens the messages. */
	@Before
	public void commentedAndOpened() throws Exception {
		// %04d pads the counter to four digits, e.g. 1 becomes 0001, so every phone has the same
		// length.
		String phone = "1350000" + String.format("%04d", ++phones);
		TestSupport.loginApp(phone);
		me = Client.login(phone);
		eventId = me.publish("m1");
		other = Client.login("1350001" + String.format("%04d", phones));
		// to_uid is the app user's own id, so the comment shows up in the app user's messages.
		other.post("/v1/review/comment", "event_id", eventId, "to_uid", UserInfo.initUser.getUid(), "content", "好看", "review_type", "RW");
		center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		list = (ListView) center.findViewById(R.id.lv_mc_message_list);
		// The adapter is set only once the messages have loaded.
		TestSupport.idleUntil(() -> list.getAdapter() != null);
	}

	private Intent nextStarted() throws Exception {
		// A one-element array lets the lambda hand the intent out; the wait also consumes it from
		// the shadow.
		Intent[] next = new Intent[1];
		TestSupport.idleUntil(() -> (next[0] = shadowOf(center).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void commentShowsAndOpensEventAndSpace() throws Exception {
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(other.user.getNickname(), ((TextView) row.findViewById(R.id.tv_iml_nickname)).getText().toString());
		assertEquals("好看", ((TextView) row.findViewById(R.id.tv_iml_message)).getText().toString());
		// The comment was posted moments ago, so its age reads zero minutes.
		assertEquals("0分钟前", ((TextView) row.findViewById(R.id.tv_iml_time)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent detail = nextStarted();
		assertEquals(EventDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(eventId, detail.getStringExtra("eventId"));

		row.findViewById(R.id.tv_iml_nickname).performClick();
		Intent space = nextStarted();
		assertEquals(OthersInterspaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(other.user.getUid(), space.getStringExtra("uId"));
	}

	@Test
	public void deletedEventAndBlockingUserShowToasts() throws Exception {
		View row = list.getAdapter().getView(0, null, list);
		// The event is deleted after the row was built, so the tap finds it gone on the server.
		me.post("/v1/event/" + eventId + "/delete");
		list.performItemClick(row, 0, 0);
		TestSupport.idleUntil(() -> center.getString(R.string.event_not_exists).equals(ShadowToast.getTextOfLatestToast()));

		// The commenter blocks the app user, so tapping the avatar shows a toast and starts
		// nothing.
		other.post("/v1/user/relation/black/" + UserInfo.initUser.getUid() + "/make");
		row.findViewById(R.id.civ_iml_head_portrait).performClick();
		TestSupport.idleUntil(() -> center.getString(R.string.blacklist_not_visit).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(center).getNextStartedActivity());
	}
}
