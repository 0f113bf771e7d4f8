/*
 * Loads up to 1000 blacklist entries from offset 0 and shows them in a list. The reply returns to
 * handler as code 1023, where Gson maps the body onto a BlackListList. Only then does init build
 * the adapter from its getBlackList.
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
import com.meltatia.bomm.releation.adapter.BlacklistAdapter;
import com.meltatia.bomm.releation.pojo.BlackListList;

import java.util.HashMap;

public class MyBlackListActivity extends BaseActivity {
	@ViewInject(R.id.lv_mbl_blacklist)
	private ListView blacklist;
	private BlackListList blacklistInfo;
	private BlacklistAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.layout.activity_my_black_list,
				R.string.my_blacklist);
		ViewUtils.inject(this);
		getData();
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", "0");
		map.put("limit", "1000");
		// The reply comes back to handler with what = 1023.
		BaseHttp.httpGet(handler, 1023, map,
				HttpURL.GET_BLACKLIST_LIST, this, true);
		}

	/**
	 * Must run after the handler has set blacklistInfo; before that, blacklistInfo is null.
	 */
	private void init() {
		adapter = new BlacklistAdapter(this,blacklistInfo.getBlackList(),R.layout.list_item_blacklist);
		blacklist.setAdapter(adapter);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1023:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					// A reply containing USER_NOT_LOGIN ends handling with only a console line, so
					// the list stays without an adapter.
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");
						return;
					}
					Gson gson = new Gson();
					// The whole body is read as one JSON object and mapped to BlackListList.
					blacklistInfo = gson.fromJson(msg.obj.toString(), BlackListList.class);
					init();
				}
			}
		}
	};
}
