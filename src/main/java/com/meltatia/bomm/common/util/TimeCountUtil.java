package com.meltatia.bomm.common.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.meltatia.bomm.R;

/**
 * Drives a verification-code button from a countdown. Each tick disables the button and shows the
 * whole seconds left. When the countdown finishes, the button is enabled again with the retry
 * text.
 */
public class TimeCountUtil extends CountDownTimer {

	private Activity mActivity;
	private Button getVerifycode;

	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button getVerifycode) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.mActivity = activity;
		this.getVerifycode = getVerifycode;

	}

	@Override
	public void onFinish() {// 计时完成时触发
		getVerifycode.setText(mActivity.getResources().getString(R.string.text_login_btn_again_verify_code));
		getVerifycode.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		getVerifycode.setEnabled(false);
		// Integer division truncates, so 59500 ms left shows 59s.
		getVerifycode.setText(millisUntilFinished / 1000 + "s");
	}

}
