/*
 * Offers five report reasons for either a user or an event and forwards the chosen one to
 * EditReportActivity. onCreate reads reportType and, depending on it, the user id or the event id
 * from the intent. Each click maps its row to a one-letter code and hands it to the builder that
 * matches reportType, which passes on the code, reportType and that id.
 */
package com.meltatia.bomm.event.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;

//举报列表
public class ReportListActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rubbish;
	private RelativeLayout violence;
	private RelativeLayout pornographic;
	private RelativeLayout reactionary;
	private RelativeLayout other;
	private String uId;
	private String reportType;
	private String eventId;
	/**
	 * Last chosen reason code; a click on a view outside the five rows keeps the previous value,
	 * which is null before any choice.
	 */
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this,R.layout.activity_report_list, R.string.report_info);
		rubbish = (RelativeLayout) findViewById(R.id.rl_rl_rubbish);
		violence = (RelativeLayout) findViewById(R.id.rl_rl_violence);
		pornographic = (RelativeLayout) findViewById(R.id.rl_rl_pornographic);
		reactionary = (RelativeLayout) findViewById(R.id.rl_rl_reactionary);
		other = (RelativeLayout) findViewById(R.id.rl_rl_other);
		rubbish.setOnClickListener(this);
		violence.setOnClickListener(this);
		pornographic.setOnClickListener(this);
		reactionary.setOnClickListener(this);
		other.setOnClickListener(this);
		// getExtras() must be non-null here. A reportType other than "user" or "event" reads no
		// id, and clicks then open nothing.
		reportType = getIntent().getExtras().getString("reportType");
		if("user".equals(reportType)){
			uId = getIntent().getExtras().getString("uId");
		}else if("event".equals(reportType)){
			eventId = getIntent().getExtras().getString("event_id");  
		}
	}
	 
	private void eventEditReport(String type) {
		Intent intent = new Intent(this, EditReportActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("reportType", reportType);
		// Only the event id is sent; uId stays unread for event reports, and the receiver gets the
		// id under the same "event_id" key.
		intent.putExtra("event_id", eventId);
		startActivity(intent);
	}
	
	private void userEditReport(String type) {
		Intent intent = new Intent(this, EditReportActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("reportType", reportType);
		intent.putExtra("uId", uId);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_rl_rubbish:
			type = "A";
			break;
		case R.id.rl_rl_violence:
			type = "V";
			break;
		case R.id.rl_rl_pornographic:
			type = "S";
			break;
		case R.id.rl_rl_reactionary:
			type = "P";
			break;
		case R.id.rl_rl_other:
			type = "O"; 
			break;
		}
		// Dispatch repeats the check from onCreate, so the id passed on is the one read there.
		if("user".equals(reportType)){
			userEditReport(type);
		}else if("event".equals(reportType)){
			eventEditReport(type);
		}
	}
}
