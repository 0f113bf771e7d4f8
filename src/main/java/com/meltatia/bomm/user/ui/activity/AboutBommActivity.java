/*
 * About screen that sets a custom title bar with its layout, injects annotated views, then fills
 * the version label from a format string.
 */
package com.meltatia.bomm.user.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.util.AppUtil;

public class AboutBommActivity extends BaseActivity {

	@ViewInject(R.id.tv_ab_version)
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.layout.activity_about_bomm,
				R.string.about_bomm);
		// Fills the @ViewInject field; it must run before version is used below, or version is
		// still null.
		ViewUtils.inject(this);
		// The app's version name fills the placeholder in the bomm_version string.
		version.setText(String.format(getResources().getString(R.string.bomm_version), AppUtil.getVersionName(this)));
	}
}
