/*
 * Shows friends grouped by the first letter of the spelling that CnToSpell.getFullSpell gives for
 * each name, under a header row that leads to friend applications. onCreate requests the friend
 * list as code 1020. When it arrives, the handler tags and sorts the friends, builds the header
 * and adapter, and only then requests counts as code 1021, so the header's count view already
 * exists when that reply is handled. A nonzero friendApplyCount appears as a badge, and tapping
 * the header hides it and opens FriendApplyListActivity. The activity is both the click listener
 * and the sort comparator.
 */
package com.meltatia.bomm.releation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.common.widgets.CnToSpell;
import com.meltatia.bomm.releation.adapter.FriendListAdapter;
import com.meltatia.bomm.releation.pojo.FriendInfo;
import com.meltatia.bomm.releation.pojo.FriendList;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends BaseActivity implements View.OnClickListener,
		Comparator<FriendInfo> {
	@ViewInject(R.id.lv_afi_friend_list)
	private ListView friendList;
	private View head;
	private RelativeLayout friendApply;
	private FriendList friends;
	private FriendListAdapter adapter;
	private String count;
	private TextView friendApplyCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.layout.activity_friend_list,
				R.string.my_friend);
		ViewUtils.inject(this);
		getData();
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", "0");
		map.put("limit", "1000");
		BaseHttp.httpGet(handler, 1020, map, HttpURL.GET_FRIEND_LIST,
				this, true);
	}

	/**
	 * Sends no query parameters; the reply returns as what = 1021 and is used only for the
	 * application badge.
	 */
	private void getUserMessage() {
		BaseHttp.httpGet(handler, 1021, null, HttpURL.GET_USER_MESSAGE,
				this, false);
	}

	/**
	 * Must run after the handler has set friends. Each friend's letter is the first character of
	 * the uppercased spelling, for example "zhang" becomes "ZHANG" and then "Z".
	 */
	private void initList() {
		for (int i = 0; i < friends.getFriendList().size(); i++) {
			String nickNameSort = CnToSpell.getFullSpell(
					friends.getFriendList().get(i).getFriendName())
					.toUpperCase();
			try {
				// An empty spelling has no first letter: it throws here and is grouped under "#".
				nickNameSort = nickNameSort.substring(0, 1);
				char firstChar = nickNameSort.charAt(0);
				// Anything outside 'A' to 'Z', for example '7', is grouped under "#".
				if (firstChar < 'A' || firstChar > 'Z') {
					nickNameSort = "#";
				}
			} catch (Exception e) {
				nickNameSort = "#";
			}
			friends.getFriendList().get(i).setLetter(nickNameSort);
		}

		head = View.inflate(this, R.layout.friend_list_head, null);
		friendApply = (RelativeLayout) head
				.findViewById(R.id.rl_flh_friend_apply);
		friendApplyCount = (TextView)head
				.findViewById(R.id.tv_flh_friend_apply_count);
		friendApply.setOnClickListener(this);
		// The header is added before setAdapter; older Android ListView versions throw if a header
		// is added after an adapter is set.
		friendList.addHeaderView(head);
		// Collections.sort is stable, so friends that share a letter keep their server order.
		Collections.sort(friends.getFriendList(), this);
		adapter = new FriendListAdapter(this, friends.getFriendList(),
				R.layout.item_friend_list);
		friendList.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			this.onBackPressed();
			break;
		case R.id.rl_flh_friend_apply:
			// The badge is hidden locally before the application list opens.
			friendApplyCount.setVisibility(View.GONE);
			Intent intent = new Intent(FriendListActivity.this,
					FriendApplyListActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Gson gson = new Gson();
			switch (msg.what) {
			case 1020:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");
						return;
					}
					friends = gson.fromJson(msg.obj.toString(), FriendList.class);
					initList();
					// Called after initList so friendApplyCount has been inflated before the count
					// reply can set it.
					getUserMessage();
				}
				break;
			case 1021:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");
						return;
					}
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						// get throws JSONException when the key is missing, which the catch below
						// handles; a count of "0" leaves the badge as it is.
						count = json.get("friendApplyCount").toString();
						if(!"0".equals(count)){
							friendApplyCount.setText(count);
							friendApplyCount.setBackgroundResource(R.drawable.point);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	/**
	 * Compares only the first character of each letter. '#' (35) is below 'A' (65), so the "#"
	 * group sorts first, and equal letters return 0.
	 */
	@Override
	public int compare(FriendInfo info1, FriendInfo info2) {
		int i = 0;
		if (info1.getLetter().charAt(0) > info2.getLetter().charAt(0)) {
			i = 1;
		} else if (info1.getLetter().charAt(0) < info2.getLetter().charAt(0)) {
			i = -1;
		}
		return i;
	}
}
