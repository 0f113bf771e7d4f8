/*
 * Edits the user's slogan with a live count of characters left out of 60. The current slogan
 * arrives in the slogan intent extra. Pressing the title bar's save area posts the text to the
 * server with request code 1008, and the handler copies the returned slogan into
 * UserInfo.initUser. EditDataActivity.sloganUpdated is cleared on entry and set only after a
 * successful save.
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
import com.meltatia.bomm.user.util.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 座右铭
 */
public class SloganActivity extends BaseActivity implements TextWatcher {
	@ViewInject(R.id.tv_number)
	private TextView sloganLenght;
	@ViewInject(R.id.et_slogan)
	private EditText userSlogan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditDataActivity.sloganUpdated = false;
		initTitleBar();
		ViewUtils.inject(this);
		// getExtras must be non-null here, so the caller has to pass the slogan extra.
		String slogan = getIntent().getExtras().getString("slogan");
		userSlogan.setText(slogan);
		// The watcher is added after setText, so the initial text does not trigger
		// afterTextChanged. That is why the counter is set by hand below: a 5-character slogan,
		// for example, shows 55.
		userSlogan.addTextChangedListener(this);
		if (TextUtils.isEmpty(slogan)) {
			sloganLenght.setText("60");
		} else {
			sloganLenght.setText(String.valueOf(60 - slogan.length()));
			userSlogan.setSelection(slogan.length());
		}
	}

	private void initTitleBar() {
		CustomTitleBar.getTitleBar(this, R.layout.activity_slogan, R.string.slogan);
		RelativeLayout scanSave = (RelativeLayout) findViewById(R.id.rl_save);
		scanSave.setVisibility(View.VISIBLE);
		scanSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("slogan", userSlogan.getText().toString());
				BaseHttp.httpPost(handler, 1008, params, HttpURL.UPDATE_USER_SLOGAN, SloganActivity.this, false);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The reply is parsed before the checks below. A reply that is not valid JSON
				// therefore ends in the JSONException catch without changing anything.
				JSONObject json = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 1008:
					if (!TextUtils.isEmpty(msg.obj.toString())) {
						// A USER_NOT_LOGIN reply only logs and keeps the screen open. Any other
						// reply replaces the local slogan with the one from the reply and closes
						// the screen.
						if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
							System.out.println("用户没登录");
						} else {
							UserInfo.initUser.setSlogan(json.getString("slogan"));
							EditDataActivity.sloganUpdated = true;
							appManager.finishActivity(SloganActivity.class);
						}
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		sloganLenght.setText(String.valueOf(60 - s.length()));
	}
}
