/*
 * Sends a friend request to the user whose id arrives in the "uId" extra, with a short message
 * typed by the user. A counter beside the message shows 60 minus the typed length. The title bar's
 * send button posts friendId and applyWord under code 1037. The handler turns the reply into a
 * toast and closes the screen only on success.
 */
package com.meltatia.bomm.user.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.common.util.ToastUtils;

import java.util.HashMap;

/*
 * 申请好友
 */
public class FriendApplyActivity extends BaseActivity implements TextWatcher {
	private String uId;
	@ViewInject(R.id.tv_number)
	private TextView number;
	@ViewInject(R.id.et_fa_apply_info)
	private EditText applyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		ViewUtils.inject(this);
		applyInfo.addTextChangedListener(this);

		// Matches what afterTextChanged shows for an empty field before any text is typed.
		number.setText("60");

		Bundle bundle = getIntent().getExtras();
		uId = bundle.getString("uId");
		System.out.println(uId);
	}

	private void initTitleBar() {
		CustomTitleBar.getTitleBar(FriendApplyActivity.this,
				R.layout.activity_friend_apply, R.string.friend_apply);
		RelativeLayout rlSubmit = (RelativeLayout) findViewById(R.id.rl_save);
		TextView submit = (TextView) findViewById(R.id.tv_submit);
		submit.setText(R.string.send);
		rlSubmit.setVisibility(View.VISIBLE);
		rlSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only message sends nothing, and the button gives no
				// feedback.
				if (!TextUtils.isEmpty(applyInfo.getText().toString().trim())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("friendId", uId);
					map.put("applyWord", applyInfo.getText().toString().trim());
					BaseHttp.httpPost(handler,
							1037, map,
							HttpURL.APPLY_ADD_FRIEND, FriendApplyActivity.this,
							true);
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The count uses the raw length, including spaces; for example 12 characters shows 48.
		number.setText(String.valueOf(60 - s.length()));
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1037:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					// Error markers are matched by substring on the raw reply, and an empty reply
					// does nothing.
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {//没登录
						System.out.println("用户没登录");
					} else if (msg.obj.toString().contains("BLACK_YOU")) {//已拉黑
						ToastUtils.show(FriendApplyActivity.this, getResources().getString(R.string.blacklist_not_visit));
					} else if (msg.obj.toString().contains("FRIEND_YOURSELF")) {//添加自己为好友
						ToastUtils.show(FriendApplyActivity.this, getResources().getString(R.string.friend_yourself));
					} else {
						ToastUtils.show(FriendApplyActivity.this, getResources().getString(R.string.apply_send_success));
						// Any reply without a known error marker counts as success and closes this
						// screen through appManager.
						appManager.finishActivity(FriendApplyActivity.class);
					}
				}
				break;

			default:
				break;
			}
		};
	};
}
