package com.meltatia.bomm.releation.activity;

import static com.meltatia.bomm.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My blacklist: the blacklisted users, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class MyBlackListActivityTest {

	@Test
	public void removeTakesTheUserOffTheBlacklist() throws Exception {
		Client me = FriendListActivityTest.signIn();
		Client first = FriendListActivityTest.user("黑一"), second = FriendListActivityTest.user("黑二"), third = FriendListActivityTest.user("黑三");
		me.post("/v1/user/relation/black/" + first.user.getUid() + "/make");
		me.post("/v1/user/relation/black/" + second.user.getUid() + "/make");
		me.post("/v1/user/relation/black/" + third.user.getUid() + "/make");
		MyBlackListActivity activity = Robolectric.buildActivity(MyBlackListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_mbl_blacklist);
		// The first row is 黑一, matching the order of the blacklist calls above.
		idleUntil(() -> list.getChildCount() == 3);
		assertEquals("黑一", ((TextView) list.getChildAt(0).findViewById(R.id.tv_lib_nick_name)).getText().toString());

		// two removals under way at once: each takes its own row off
		list.getChildAt(0).findViewById(R.id.btn_lib_clear_blacklist).performClick();
		// This click comes before the first removal's reply is handled, so child 1 is still 黑二.
		// Both requests are then under way together, and each must remove its own row, leaving 黑三.
		list.getChildAt(1).findViewById(R.id.btn_lib_clear_blacklist).performClick();
		idleUntil(() -> list.getChildCount() == 1);
		assertEquals("黑三", ((TextView) list.getChildAt(0).findViewById(R.id.tv_lib_nick_name)).getText().toString());
		// The server's list is checked as well, so a row hidden only on screen would not pass.
		String blacklist = me.get("/v1/user/relation/black/list", "offset", "0", "limit", "10");
		assertFalse(blacklist.contains(first.user.getUid()) || blacklist.contains(second.user.getUid()));
		assertTrue(blacklist.contains(third.user.getUid()));
	}
}
