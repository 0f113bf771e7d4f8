/*
 * Loads up to 1000 friend applications from offset 0 and shows them in a list. The reply returns
 * to handler as code 1022, where Gson maps the whole body onto a FriendApplyList. Only after that
 * does initAdapter build the adapter from its getFriendApplyList.
 */
package com.meltatia.bomm.releation.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.releation.adapter.FriendApplyListAdapter;
import com.meltatia.bomm.releation.pojo.FriendApplyList;

import java.util.HashMap;

public class FriendApplyListActivity extends BaseActivity {
	@ViewInject(R.id.lv_fal_friend_apply_list)
	private ListView friendApplyList;
	private FriendApplyList applyList;
	private FriendApplyListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.layout.activity_friend_apply_list,
				R.string.friend_apply_list);
		ViewUtils.inject(this);
		getData();
	}

	/**
	 * Must run after the handler has set applyList; before that, applyList is null.
	 */
	private void initAdapter() {
		adapter = new FriendApplyListAdapter(this,
				applyList.getFriendApplyList(), R.layout.item_friend_apply_list);
		friendApplyList.setAdapter(adapter);
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", "0");
		map.put("limit", "1000");
		// The reply comes back to handler with what = 1022.
		BaseHttp.httpGet(handler, 1022, map,
				HttpURL.GET_APPLY_FRIEND_LIST, this, true);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Gson gson = new Gson();
			switch (msg.what) {
			case 1022:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					// A reply containing USER_NOT_LOGIN ends handling with only a console line, so
					// no adapter is set and the list stays empty.
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");
						return;
					}
					// The body is read as one JSON object, not as a bare array.
					applyList = gson.fromJson(msg.obj.toString(),
							FriendApplyList.class);
					initAdapter();
				}
			}
		}
	};
}
