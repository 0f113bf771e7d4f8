/*
 * Drives the friend list screen against a live test server and checks what it shows and opens.
 * Other test classes reuse its static helpers: signIn signs the app in as a fresh user, user
 * creates another named account, and befriend makes two accounts friends through the
 * apply-then-accept calls. Each test builds its server-side friends first and only then opens the
 * activity. This order matters because open waits for a fixed number of list rows, and those rows
 * come from the server.
 */
package com.meltatia.bomm.releation.activity;

import static com.meltatia.bomm.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.TestSupport.Client;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The friend list: grouped by the pinyin letter of each name, the application count, a friend's space. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FriendListActivityTest {

	/**
	 * Static, so one counter is shared by every test and every class that calls signIn or user,
	 * and each call gets a phone number not used before in the run.
	 */
	private static int users;
	private Client me;

	@Before
	public void setUp() throws Exception {
		me = signIn();
	}

	/** Signs the app in as a new user and returns that user's own client. */
	public static Client signIn() throws Exception {
		// The counter is pre-incremented and padded to four digits, so the first call signs in
		// "13700710001".
		String phone = "1370071" + String.format("%04d", ++users);
		TestSupport.loginApp(phone);
		return Client.login(phone);
	}

	/** A new user named name. */
	public static Client user(String name) throws Exception {
		// This uses a different prefix from signIn, so these accounts get their own phone numbers
		// but draw on the same counter.
		Client client = Client.login("1370072" + String.format("%04d", ++users));
		client.post("/v1/ecif/user/curr/nickname/update", "nickName", name);
		return client;
	}

	/** from applies to to, and to accepts. */
	public static void befriend(Client from, Client to) throws Exception {
		// This sends the apply from one account and then accepts it from the other, making the two
		// friends.
		from.post("/v1/user/relation/friend/apply", "friendId", to.user.getUid(), "applyWord", "hi");
		// Only the first entry of a one-item page is read and accepted. The helper assumes from's
		// apply is listed first for to, so to must have no other pending apply ahead of it.
		JsonObject apply = new JsonParser().parse(to.get("/v1/user/relation/friend/apply/list", "offset", "0", "limit", "1"))
				.getAsJsonObject().getAsJsonArray("friendApplyList").get(0).getAsJsonObject();
		to.post("/v1/user/relation/friend/make", "friendApplyId", apply.get("faId").getAsString());
	}

	/**
	 * Child 0 of the list is the header with the apply count, so a list holding rows friends is
	 * ready when it has rows + 1 children.
	 */
	private FriendListActivity open(int rows) throws Exception {
		FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_afi_friend_list);
		idleUntil(() -> list.getChildCount() == rows + 1);
		return activity;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void friendsGroupUnderTheirLetterAndOpenTheirSpace() throws Exception {
		String[] names = { "赵六", "Bob", "7号", "阿明", "张三" };
		Client[] friends = new Client[names.length];
		for (int i = 0; i < names.length; i++) {
			friends[i] = user(names[i]);
			befriend(friends[i], me);
		}
		// This apply is left unaccepted, so the header's count should read "1" and the friend rows
		// should stay at five.
		user("新朋友").post("/v1/user/relation/friend/apply", "friendId", me.user.getUid(), "applyWord", "hi");
		FriendListActivity activity = open(names.length);
		ListView list = activity.findViewById(R.id.lv_afi_friend_list);
		View head = list.getChildAt(0);
		idleUntil(() -> text(head, R.id.tv_flh_friend_apply_count).equals("1"));
		// The count badge must be drawn on the point drawable.
		assertEquals(R.drawable.point, shadowOf(head.findViewById(R.id.tv_flh_friend_apply_count).getBackground()).getCreatedFromResId());

		// "#" before the letters; one letter keeps the server's order; letter on a group's first row, line inside a group
		String[] shown = { "7号 # -", "阿明 A -", "Bob B -", "赵六 Z line", "张三 - -" };
		// Each expected entry is the nickname, then the visible letter or "-", then "line" or "-",
		// built the same way as the assertion below.
		for (int i = 0; i < shown.length; i++) {
			View row = list.getChildAt(i + 1);
			boolean letter = row.findViewById(R.id.tv_ifl_letter).getVisibility() == View.VISIBLE;
			boolean line = row.findViewById(R.id.v_ifl_line).getVisibility() == View.VISIBLE;
			assertEquals(shown[i], text(row, R.id.tv_ifi_nickname) + " " + (letter ? text(row, R.id.tv_ifl_letter) : "-") + " " + (line ? "line" : "-"));
		}

		// Child 2 is the second friend row, 阿明. That is names[3], so the started space must carry
		// friends[3]'s uid.
		list.getChildAt(2).findViewById(R.id.rl_ifl_item).performClick();
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent space = shadowOf(activity).getNextStartedActivity();
		assertEquals(OthersInterspaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(friends[3].user.getUid(), space.getStringExtra("uId"));

		// Tapping the apply row hides the count badge and opens the apply list.
		head.findViewById(R.id.rl_flh_friend_apply).performClick();
		assertEquals(View.GONE, head.findViewById(R.id.tv_flh_friend_apply_count).getVisibility());
		assertEquals(FriendApplyListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFriendWithoutANameGoesUnderHash() throws Exception {
		// A nickname set to the empty string must still get a letter, and the letter is "#".
		befriend(user(""), me);
		ListView list = open(1).findViewById(R.id.lv_afi_friend_list);
		assertEquals("#", text(list.getChildAt(1), R.id.tv_ifl_letter));
	}

	@Test
	public void aFriendWhoBlacklistedYouStaysClosed() throws Exception {
		Client friend = user("李四");
		befriend(friend, me);
		// The friend blacklists me after the friendship exists, so the row is still listed.
		// Tapping it must show the blacklist toast and start no activity.
		friend.post("/v1/user/relation/black/" + me.user.getUid() + "/make");
		FriendListActivity activity = open(1);
		ListView list = activity.findViewById(R.id.lv_afi_friend_list);
		list.getChildAt(1).findViewById(R.id.rl_ifl_item).performClick();
		idleUntil(() -> activity.getString(R.string.blacklist_not_visit).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
