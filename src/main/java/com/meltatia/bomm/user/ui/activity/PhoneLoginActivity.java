/*
 * Logs a user in with a phone number and a verification code. The click handlers start network and
 * location requests that all report back to one Handler: what 100 starts a 60-second resend
 * countdown on the code button, MSG_2 sends the login request with whatever coordinates MapUtil
 * holds, and 101 handles the login reply. A successful reply fills the shared UserInfo.initUser,
 * saves the account and password to private preferences and replaces this screen with
 * MainActivity. Text watchers on both fields enable each button only when the inputs it needs are
 * non-empty.
 */
package com.meltatia.bomm.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.http.HandlerCommand;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.MapUtil;
import com.meltatia.bomm.common.util.ProgressDialogUtil;
import com.meltatia.bomm.common.util.TimeCountUtil;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.event.activity.MainActivity;
import com.meltatia.bomm.user.model.User;
import com.meltatia.bomm.user.util.UserInfo;

/**
 * 手机号登陆类
 */
public class PhoneLoginActivity extends BaseActivity {
	/** 手机号 */
	@ViewInject(R.id.et_phone_number)
	private EditText phoneNumber;
	/** 验证码 */
	@ViewInject(R.id.et_verify_code)
	private EditText verifyCode;
	/** 获取验证码 */
	@ViewInject(R.id.get_verify_code)
	private Button getVerifyCode;
	/** 手机号登陆 */
	@ViewInject(R.id.btn_phone_login)
	private Button phoneLogin;
	/** 微博登陆 */
	@ViewInject(R.id.btn_microblog_login)
	private Button microblogLogin;
	/** 微信登陆 */
	@ViewInject(R.id.btn_wechat_login)
	private Button wechatLogin;
	/** QQ登陆 */
	@ViewInject(R.id.btn_qq_login)
	private Button qqLogin;

	@ViewInject(R.id.tv_agreement)
	private TextView agreement;
	/** 获取验证码按钮点击事件 */
	@OnClick(R.id.get_verify_code)
	public void getVerifyCode(View v) {
		// The trimmed number is sent as typed, with no format check. The reply comes back to
		// handler as what 100.
		NetworkRequest.getVerificationCode(this, handler, phoneNumber.getText()
				.toString().trim());
	}

	/** 手机号登陆按钮点击事件 */
	@OnClick(R.id.btn_phone_login)
	public void phoneLogin(View v) {
		// Login does not call the server directly. It first starts MapUtil with this handler, and
		// the MSG_2 branch then sends the login request with the coordinates it finds.
		MapUtil.start(this, handler);
	}

	/** 新浪微博登陆 */
	@OnClick(R.id.btn_microblog_login)
	public void microblogLogin(View v) {

	}

	/** QQ登陆按钮点击事件 */
	@OnClick(R.id.btn_qq_login)
	public void qqLogin(View v) {

	}

	/** 微信登陆按钮点击事件 */
	@OnClick(R.id.btn_wechat_login)
	public void wechatLogin(View v) {

	}

	/** 用户协议点击事件 */
	@OnClick(R.id.tv_agreement)
	public void userAgreement(View view) {
		Intent intent = new Intent(this, BommAgreementActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_login);
		// Injection must follow setContentView, because the annotated views are looked up in the
		// inflated layout. init relies on them being non-null.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		/** EditText的数字改变的监听器 */
		phoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					getVerifyCode.setEnabled(false);
				} else {
					getVerifyCode.setEnabled(true);
				}
				// Login needs both fields. The code field's watcher repeats this same rule, so
				// typing in either field updates the button.
				phoneLogin.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(verifyCode.getText()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		/** EditText的数字改变的监听器 */
		verifyCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)
						|| TextUtils.isEmpty(phoneNumber.getText())) {
					phoneLogin.setEnabled(false);
				} else {
					phoneLogin.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out.println("beforeTextChanged" + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("afterTextChanged" + s);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			/** 获取验证码返回值 */
			switch (msg.what) {
			case 100:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					// A non-empty reply starts a TimeCountUtil on getVerifyCode lasting 60000 ms
					// with 1000 ms ticks, which is 60 ticks. An empty reply leaves the button
					// untouched.
					TimeCountUtil timeCountUtil = new TimeCountUtil(
							PhoneLoginActivity.this, 60000, 1000, getVerifyCode);
					timeCountUtil.start();
				}
				break;
			/**
			 * 登陆返回值
			 */
			case 101:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					// A reply containing this error text counts as a failed login and only shows a
					// toast. Every other non-empty reply is parsed as a User.
					if (msg.obj.toString().contains("VERIFY_CODE_NOT_EXIST")) {
						ToastUtils
								.show(PhoneLoginActivity.this, getResources()
										.getString(R.string.login_failure));
					} else {
						Gson gson = new Gson();
						UserInfo.initUser = gson.fromJson(msg.obj.toString(),
								User.class);
						MobclickAgent
								.onProfileSignIn(UserInfo.initUser.getUid());
						// The parsed user's account and password are kept in the private user_info
						// preferences. commit writes them synchronously before MainActivity
						// starts.
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"user_info", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						editor.putString("account", UserInfo.initUser
								.getBommAccount());
						editor.putString("password",
								UserInfo.initUser.getPassword());
						editor.commit();
						Intent intent = new Intent(PhoneLoginActivity.this,
								MainActivity.class);
						startActivity(intent);
						// finish removes the login screen, so pressing back from MainActivity does
						// not return here.
						finish();
					}

				}
				break;
			case HandlerCommand.MSG_2:
				/** 定位返回值 */
				String lat = "#";
				String lng = "#";
				// Both values fall back to # if either coordinate is exactly 0. For example,
				// latitude 31.2 with longitude 0 sends # for both.
				if (MapUtil.latitude != 0 && MapUtil.longitude != 0) {
					lat = String.valueOf(MapUtil.latitude);
					lng = String.valueOf(MapUtil.longitude);
				}
				// MapUtil is destroyed before the login request, after its coordinates have been
				// copied into lat and lng.
				MapUtil.destroy();
				/** 请求登陆 */
				NetworkRequest.phoneLogin(PhoneLoginActivity.this, handler,
						phoneNumber.getText().toString().trim(), verifyCode
								.getText().toString().trim(), lat, lng);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 当手机按下返回键
	 */
	@Override
	public void onBackPressed() {
		// Back first dismisses an open progress dialog. Otherwise it opens the home screen instead
		// of finishing, so this activity stays in its task.
		if (ProgressDialogUtil.isShow) {
			ProgressDialogUtil.close();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
