/*
 * Base activity that registers itself with the shared AppManager in onCreate and unregisters in
 * onDestroy, so that list holds only activities created and not yet destroyed.
 */
package com.meltatia.bomm.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：创建时登记到AppManager，销毁时移除。
 */
public class BaseActivity extends FragmentActivity {
	protected AppManager appManager = AppManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		appManager.removeActivity(this);
		super.onDestroy();
	}
}
