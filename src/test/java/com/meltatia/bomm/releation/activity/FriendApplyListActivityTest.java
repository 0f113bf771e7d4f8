/*
 * Tests FriendApplyListActivity with clients from FriendListActivityTest: setUp signs the app in
 * as me, other users apply to me through the server, and open(rows) builds the screen and waits
 * until that many rows are laid out. Each row's state button reads 接受 for a pending application
 * and 已添加 once accepted; accepting goes through the server and updates the row in place.
 */
package com.meltatia.bomm.releation.activity;

import static com.meltatia.bomm.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport.Client;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Friend applications: accept a new one, the refusals, an applicant's space. */
@RunWith(RobolectricTestRunner.class)
public class FriendApplyListActivityTest {

	private Client me;

	@Before
	public void setUp() throws Exception {
		me = FriendListActivityTest.signIn();
	}

	private FriendApplyListActivity open(int rows) throws Exception {
		FriendApplyListActivity activity = Robolectric.buildActivity(FriendApplyListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_fal_friend_apply_list);
		// Waits on laid-out children, not the adapter, so state() can read the rows right away.
		idleUntil(() -> list.getChildCount() == rows);
		return activity;
	}

	private static Button state(ListView list, int row) {
		// Takes a child index, which the tests use as the row position.
		return list.getChildAt(row).findViewById(R.id.btn_ifal_state);
	}

	@Test
	public void acceptingMakesFriendsAndTheApplicantsNameOpensTheirSpace() throws Exception {
		Client applicant = FriendListActivityTest.user("王五");
		applicant.post("/v1/user/relation/friend/apply", "friendId", me.user.getUid(), "applyWord", "我是王五");
		FriendApplyListActivity activity = open(1);
		ListView list = activity.findViewById(R.id.lv_fal_friend_apply_list);
		View row = list.getChildAt(0);
		assertEquals("王五", ((TextView) row.findViewById(R.id.tv_ifal_nickname)).getText().toString());
		assertEquals("我是王五", ((TextView) row.findViewById(R.id.tv_ifal_message)).getText().toString());
		// Only the suffix is checked, since the minute count can change while the test runs.
		assertTrue(((TextView) row.findViewById(R.id.tv_ifal_time)).getText().toString().endsWith("分钟前"));
		assertEquals("接受", state(list, 0).getText().toString());

		state(list, 0).performClick();
		// The button changes only after the server's reply arrives.
		idleUntil(() -> "已添加".equals(state(list, 0).getText().toString()));
		// the application itself is marked accepted: its row bound afresh shows it too
		assertEquals("已添加", ((Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_ifal_state)).getText().toString());
		// The applicant's friend list now contains the app user's uid.
		assertTrue(applicant.get("/v1/user/relation/friend/list", "offset", "0", "limit", "10").contains(me.user.getUid()));

		row.findViewById(R.id.tv_ifal_nickname).performClick();
		// peek waits without consuming; the next line then takes the intent.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent space = shadowOf(activity).getNextStartedActivity();
		assertEquals(OthersInterspaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(applicant.user.getUid(), space.getStringExtra("uId"));
	}

	@Test
	public void anAcceptedApplicationCannotBeAcceptedAgain() throws Exception {
		// befriend leaves an already accepted application from 甲.
		FriendListActivityTest.befriend(FriendListActivityTest.user("甲"), me);
		FriendListActivityTest.user("乙").post("/v1/user/relation/friend/apply", "friendId", me.user.getUid(), "applyWord", "hi");
		FriendApplyListActivity activity = open(2);
		ListView list = activity.findViewById(R.id.lv_fal_friend_apply_list);
		// newest first: 乙's is new, 甲's was accepted before the list opened
		assertEquals("已添加", state(list, 1).getText().toString());
		// An accepted row's button has no click listener.
		assertFalse(state(list, 1).hasOnClickListeners());

		// accepted elsewhere after the list showed it: the stand-in refuses, the toast says so and the button stays
		String faId = new JsonParser().parse(me.get("/v1/user/relation/friend/apply/list", "offset", "0", "limit", "1")).getAsJsonObject()
				.getAsJsonArray("friendApplyList").get(0).getAsJsonObject().get("faId").getAsString();
		me.post("/v1/user/relation/friend/make", "friendApplyId", faId);
		state(list, 0).performClick();
		idleUntil(() -> activity.getString(R.string.added).equals(ShadowToast.getTextOfLatestToast()));
		// The refused accept leaves the button as it was.
		assertEquals("接受", state(list, 0).getText().toString());
	}
}
