/*
 * Blacklist screen: it only inflates its layout and adds nothing beyond what BaseActivity
 * provides.
 */
package com.meltatia.bomm.user.ui.activity;

import android.os.Bundle;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;

public class BlacklistActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
	}
}
