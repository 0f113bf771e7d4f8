/*
 * Agreement screen: a custom title bar is set up with its layout, then the agreement text resource
 * is parsed as HTML so its tags show as formatting rather than raw markup.
 */
package com.meltatia.bomm.user.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;

public class BommAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.layout.activity_bomm_agreement,
				R.string.title_activity_bomm_agreement);
		((TextView)findViewById(R.id.tv_agreement_content)).setText(Html.fromHtml(getResources().getString(R.string.text_agreement_tv_content)));
	}
}
