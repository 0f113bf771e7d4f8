/*
 * Shows a list of CommentMessage items and opens the event each one points to. onCreate sets the
 * layout through CustomTitleBar, injects views, then asks for up to 1000 messages from offset 0;
 * the handler's case 1032 parses the reply into datas and only then builds the adapter. A row tap
 * stores its position in deletePosition and requests that event's detail, and case 1026 opens the
 * detail screen unless the reply carries an error marker. When the screen resumes with the shared
 * IsHint.deleteEvent flag set, the row at deletePosition is removed.
 */
package com.meltatia.bomm.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.event.activity.EventDetialActivity;
import com.meltatia.bomm.message.adapter.MessageListAdapter;
import com.meltatia.bomm.message.pojo.CommentMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageCenterActivity extends BaseActivity {
	@ViewInject(R.id.lv_mc_message_list)
	private ListView messageList;
	private ArrayList<CommentMessage> datas;
	private MessageListAdapter adapter;
	/**
	 * Index of the row last tapped; case 1026 reads the event id at this index, and onResume
	 * removes this same index.
	 */
	private int deletePosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.layout.activity_message_center,
				R.string.message_center);
		ViewUtils.inject(this);
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// IsHint.deleteEvent is a static flag shared across screens; it is cleared before acting
		// so the toast and the removal happen once for each time it is set.
		if(IsHint.deleteEvent){
			IsHint.deleteEvent = false;
			ToastUtils.show(this, getResources().getString(R.string.delete_event_success));
			datas.remove(deletePosition);
			adapter.notifyDataSetChanged();
		}
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", "0");
		map.put("limit", "1000");
		// The reply comes back to handler with what = 1032, which is the case that fills datas.
		BaseHttp.httpGet(handler, 1032, map,
				HttpURL.GET_COMMENT_MESSAGE, this, true);
	}

	/**
	 * Runs only after case 1032 has filled datas; onResume later removes rows from that same datas
	 * list and then calls notifyDataSetChanged on this adapter.
	 */
	private void init() {
		adapter = new MessageListAdapter(this, datas,
				R.layout.item_message_list);
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				deletePosition = position;
				// The reply comes back to handler as what = 1026; the tapped position is already
				// saved so that case can find the event again.
				NetworkRequest.eventDetail(handler,
						datas.get(position).getEventId(),
						MessageCenterActivity.this, false,"1");
			}
		});
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Gson gson = new Gson();
			switch (msg.what) {
			case 1032:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					// A reply containing USER_NOT_LOGIN ends handling with only a console line, so
					// datas and the adapter stay unset.
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");
						return;
					}
					JsonParser parser = new JsonParser();  //创建JSON解析器  
			        // The body must be a top-level JSON array; each element becomes one
			        // CommentMessage, kept in server order.
			        JsonArray Jarray = parser.parse(msg.obj.toString()).getAsJsonArray();
					// A fresh list is built for each reply, and init then builds a new adapter
					// over it.
					datas = new ArrayList<CommentMessage>();
					for (JsonElement obj : Jarray) {
						CommentMessage cm = gson.fromJson(obj, CommentMessage.class);
						datas.add(cm);
					}
					init();
				}
				break;

			case 1026:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");
						return;
					}
					// Error markers are matched as substrings in this order; any body with none of
					// them counts as success.
					if(msg.obj.toString().contains("EVENT_NOT_EXIST")){
						ToastUtils.show(MessageCenterActivity.this, getResources().getString(R.string.event_not_exists));
					}else if(msg.obj.toString().contains("BLACK_YOURSELF")){
						ToastUtils.show(MessageCenterActivity.this, getResources().getString(R.string.blacklist_not_visit));
					}else if(msg.obj.toString().contains("SERVER_NOT_WORK")){
						ToastUtils.show(MessageCenterActivity.this, "服务器异常");
					}else{
						Intent intent = new Intent(MessageCenterActivity.this,EventDetialActivity.class);
						// The event id comes from the row saved at tap time, not from the reply
						// body.
						intent.putExtra("eventId", datas.get(deletePosition).getEventId());
						startActivity(intent);
					}
				}
				break;
			}
		}
	};
}
