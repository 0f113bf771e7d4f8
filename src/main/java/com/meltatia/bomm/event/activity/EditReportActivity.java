/*
 * Lets the user write a report against a user or an event, shows how many of 200 characters
 * remain, and sends the report when the title bar's save area is tapped. The intent's reportType
 * decides which id extra is read and which NetworkRequest call is used. Results come back to
 * handler as messages. A success sets the matching IsHint flag and closes this screen and
 * ReportListActivity.
 */
package com.meltatia.bomm.event.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.common.http.NetworkRequest;

/**
 * 举报详情页面
 */
public class EditReportActivity extends BaseActivity implements TextWatcher {

    @ViewInject(R.id.tv_report_number)
    private TextView reportNumber;
    @ViewInject(R.id.et_report_content)
    private EditText reportContent;

    /**
     * Only "user" and "event" are handled. Any other value leaves both ids null and makes save do
     * nothing.
     */
    private String reportType;
    private String uId;
    private String type;
    private String eventId;


    /**
     * The Handler is created with the activity, on the main thread, so handleMessage runs there
     * and can touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 举报用户成功
                case 1039:
                    // For what 1039, the reply is not inspected; it is treated as a successful
                    // user report.
                    IsHint.reportUser = true;
                    appManager.finishActivity(EditReportActivity.class);
                    appManager.finishActivity(ReportListActivity.class);
                    break;
                // 举报事件返回
                case 1035:
                    // An empty reply does nothing. A reply containing USER_NOT_LOGIN is only
                    // logged and the screen stays open. Any other reply hides the keyboard and
                    // closes both report screens.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                            System.out.println("用户没登录");
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(EditReportActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            IsHint.reportEvent = true;
                            appManager.finishActivity(EditReportActivity.class);
                            appManager.finishActivity(ReportListActivity.class);
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        ViewUtils.inject(this);
        // The intent must carry extras holding reportType and type, because getExtras() is
        // dereferenced directly.
        reportType = getIntent().getExtras().getString("reportType");
        if ("user".equals(reportType)) {
            uId = getIntent().getExtras().getString("uId");
        } else if ("event".equals(reportType)) {
            eventId = getIntent().getExtras().getString("event_id");
        }
        type = getIntent().getExtras().getString("type");
        reportContent.addTextChangedListener(this);
    }

    private void initTitleBar() {
        CustomTitleBar.getTitleBar(this, R.layout.activity_edit_report, R.string.report_detail);
        RelativeLayout save = (RelativeLayout) findViewById(R.id.rl_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while the field is empty. The content is trimmed before it goes
                // to NetworkRequest.
                if (!TextUtils.isEmpty(reportContent.getText())) {
                    if ("user".equals(reportType)) {
                        NetworkRequest.reportUser(handler, uId, type, reportContent.getText().toString().trim(), EditReportActivity.this);
                    } else if ("event".equals(reportType)) {
                        NetworkRequest.reportEvent(handler, eventId, type, reportContent.getText().toString().trim(), EditReportActivity.this);
                    }
                }
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the characters left out of 200. For example, 35 typed characters display "165".
        reportNumber.setText(String.valueOf(200 - s.length()));
    }
}
