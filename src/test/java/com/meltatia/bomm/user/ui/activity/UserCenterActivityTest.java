/*
 * Signs the app in and builds the user center. The header must show the nickname and the Bomm
 * account of UserInfo.initUser. Each row is then clicked in turn. rows and opens are parallel
 * arrays, so row i must start activity i, and taking each intent off the queue keeps one click's
 * result out of the next check.
 */
package com.meltatia.bomm.user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.message.activity.MessageCenterActivity;
import com.meltatia.bomm.releation.activity.FriendListActivity;
import com.meltatia.bomm.user.util.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user center shows who is signed in, and each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	@Test
	public void showsUserAndRowsOpenTheirScreens() throws Exception {
		TestSupport.loginApp("13700010001");
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();

		assertEquals(UserInfo.initUser.getNickname(), ((TextView) center.findViewById(R.id.tv_nick_name)).getText().toString());
		assertEquals("Bomm号：" + UserInfo.initUser.getBommAccount(),
				((TextView) center.findViewById(R.id.tv_bomm_account)).getText().toString());
		// Keep both arrays the same length and in matching order when a row is added.
		int[] rows = { R.id.rl_edit_user_info, R.id.rl_message_list, R.id.rl_set, R.id.rl_friend_list, R.id.rl_about_bomm };
		Class<?>[] opens = { EditDataActivity.class, MessageCenterActivity.class, SetActivity.class, FriendListActivity.class,
				AboutBommActivity.class };
		// Each row is clicked on the same activity, so the queue of started intents is read one
		// per click.
		for (int i = 0; i < rows.length; i++) {
			center.findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
