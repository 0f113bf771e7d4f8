/*
 * Settings screen whose rows open the account, blacklist and about screens, show and clear the
 * image cache, and log out. The cache size is read once in onCreate from the
 * Bomm/ImageLoader/Cache directory obtained through StorageUtils. The clear action deletes that
 * same directory, so both paths must name it identically. Logging out finishes the activities
 * tracked by appManager and then opens PhoneLoginActivity.
 */
package com.meltatia.bomm.user.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.util.FileUtils;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.releation.activity.MyBlackListActivity;

import java.text.DecimalFormat;

/**
 * @Description 设置
 */
public class SetActivity extends BaseActivity {
	/** 账户与安全设置 */
	@ViewInject(R.id.rl_account_safety)
	private RelativeLayout accountSafety;
	/** 黑名单设置 */
	@ViewInject(R.id.rl_my_blacklist)
	private RelativeLayout myBlacklist;
	/** 缓存大小 */
	@ViewInject(R.id.tv_cache_size)
	private TextView cacheSize;
	/** 清除缓存 */
	@ViewInject(R.id.rl_clear_cache)
	private RelativeLayout clearCache;
	/** 关于Bomm */
	@ViewInject(R.id.rl_about_bomm)
	private RelativeLayout aboutBomm;
	/** 注销登录 */
	@ViewInject(R.id.btn_log_out)
	private Button logOut;

	/** 账户与安全设置点击事件 */
	@OnClick(R.id.rl_account_safety)
	public void accountSafety(View view) {
		Intent intent = new Intent(this, AccountSafetyActivity.class);
		startActivity(intent);
	}

	/** 黑名单点击事件 */
	@OnClick(R.id.rl_my_blacklist)
	public void blacklist(View view) {
		Intent intent = new Intent(this, MyBlackListActivity.class);
		startActivity(intent);
	}

	/** 清除缓存点击事件 */
	@OnClick(R.id.rl_clear_cache)
	public void clearCache(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.clear_cache_message);
		builder.setPositiveButton(R.string.affirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only after the user confirms. The label is then set to
						// 0.00 directly rather than measured again.
						FileUtils.deleteDir(StorageUtils.getOwnCacheDirectory(
								SetActivity.this, "Bomm/ImageLoader/Cache"));
						cacheSize.setText(String.format(
								getResources().getString(R.string.cache_size),
								"0.00"));
						ToastUtils.show(SetActivity.this,
								R.string.clear_cache_success);
					}
				});
		// Cancel has an empty listener, so the dialog just closes and nothing is deleted.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/** 关于Bomm点击事件 */
	@OnClick(R.id.rl_about_bomm)
	public void aboutBomm(View view) {
		Intent intent = new Intent(this, AboutBommActivity.class);
		startActivity(intent);
	}

	/** 注销点击事件 */
	@OnClick(R.id.btn_log_out)
	public void logOut(View view) {
		// Tracked activities are finished first, and the login screen is then started from this
		// context. No stored login data is cleared here.
		appManager.finishAllActivity();
		Intent intent = new Intent(this, PhoneLoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CustomTitleBar sets the content layout along with the title, so injection has to come
		// after it.
		CustomTitleBar.getTitleBar(this, R.layout.activity_set, R.string.set);
		ViewUtils.inject(this);
		// The directory size from FileUtils.getDirSize is rounded to two decimals and inserted
		// into the cache_size string. For example, 3.456 shows as 3.46.
		DecimalFormat df = new DecimalFormat("0.00");
		cacheSize.setText(String
				.format(getResources().getString(R.string.cache_size), df
						.format(FileUtils.getDirSize(StorageUtils
								.getOwnCacheDirectory(this,
										"Bomm/ImageLoader/Cache")))));
	}
}
