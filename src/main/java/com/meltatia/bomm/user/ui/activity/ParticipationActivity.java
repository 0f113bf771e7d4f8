/*
 * Grid of events the current user took part in, loaded ten at a time from one endpoint, with
 * pull-to-refresh and load-more. A single offset counter serves both: refresh clears the list and
 * resets it to 0, and each successful page reply adds 10, so the next load-more continues from
 * there. Tapping an item first sends the event detail request, and the detail screen opens only if
 * that reply has no error marker. On resume, shared static flags either remove the tapped item or
 * show a report toast.
 */
package com.meltatia.bomm.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.common.widgets.PullToRefreshLayout;
import com.meltatia.bomm.common.widgets.PullableGridView;
import com.meltatia.bomm.event.activity.EventDetialActivity;
import com.meltatia.bomm.user.model.ParticipationEvent;
import com.meltatia.bomm.user.model.PersonalComment;
import com.meltatia.bomm.user.ui.adapter.ParticipationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ParticipationActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{

    @ViewInject(R.id.ptrl_participation)
    private PullToRefreshLayout refreshLayout;

    @ViewInject(R.id.plv_participation)
    private PullableGridView participationList;

    private ArrayList<ParticipationEvent> participations;

    private ParticipationAdapter adapter;

    /**
     * Index of the last tapped item. It is used both to open that item's detail and to remove the
     * item on resume when the delete flag is set.
     */
    private int deletePOsition;

    /**
     * An int field starts at 0, so the first request asks for the first page.
     */
    private int offset;
    /**
     * True while a pull refresh is pending, and false for the first load and for load-more. The
     * 1015 reply uses it together with offset to pick which animation to finish.
     */
    private boolean loadOrMore = false;
    // 是否有更多
    private String hasMore;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomTitleBar.getTitleBar(this, R.layout.activity_participation, R.string.participation);
        ViewUtils.inject(this);
        participations = new ArrayList<>();
        // The request is sent before the adapter is set; its reply is handled only after onCreate
        // returns, by which time the adapter exists.
        getData();
        refreshLayout.setOnRefreshListener(this);
        adapter=new ParticipationAdapter(this,participations,R.layout.item_grid_comment);
        participationList.setAdapter(adapter);
        participationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick( AdapterView<?> parent, View view,
                                     int position, long id) {
                deletePOsition=position;
                // The position is stored first because the 1026 reply opens the detail by reading
                // it from the field.
                NetworkRequest.eventDetail(handler,participations.get(position).getEventId(),ParticipationActivity.this,false,"1");
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(IsHint.deleteEvent){
            IsHint.deleteEvent=false;
            // Removes by the stored tap position, so it assumes the list has not changed since the
            // tap.
            participations.remove(deletePOsition);
            adapter.notifyDataSetChanged();
            ToastUtils.show(this, R.string.delete_event_success);
        }
        if(IsHint.reportEvent){
            IsHint.reportEvent=false;
            ToastUtils.show(this, R.string.report_success);
        }
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage( Message msg) {
            Gson gson = new Gson();
            switch (msg.what) {
                case 1015:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                            System.out.println("用户没登录");
                        } else {
                            PersonalComment personalComment = gson.fromJson(msg.obj.toString(), PersonalComment.class);
                            hasMore = personalComment.getHasMore();
                            // Appends the page to the existing list. A refresh clears the list
                            // before sending, so there the page replaces the old items.
                            Collections.addAll(participations,personalComment.getEvents().toArray(new ParticipationEvent[personalComment.getEvents().size()]));
                            //刷新动画
                            if (offset == 0) {
                                // Only a refresh has an animation to stop; the very first load
                                // (loadOrMore false, offset 0) finishes none.
                                if(loadOrMore){
                                    new Handler() {
                                        public void handleMessage(android.os.Message msg) {
                                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                        }
                                    }.sendEmptyMessageDelayed(0, 1000);

                                }
                            } else {
                                if(!loadOrMore){
                                    new Handler() {
                                        public void handleMessage(android.os.Message msg) {
                                            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                        }
                                    }.sendEmptyMessageDelayed(0, 1000);

                                }
                            }
                            // Example: the first reply moves offset from 0 to 10; a load-more
                            // sends 10 and its reply moves it to 20; a refresh sets it back to 0
                            // before sending.
                            offset += 10;
                            adapter.notifyDataSetChanged();
                        }
                    }

                    break;
                /**
                 * 事件详情接口
                 */
                case 1026:
                    /**
                     * 调事件详情接口
                     */
                    if (!TextUtils.isEmpty(msg.obj.toString())) {

                        if (msg.obj.toString().contains("USER_NOT_LOGIN")) { // 用户没登录
                            System.out.println("用户没登录");
                        } else if (msg.obj.toString().contains("EVENT_NOT_EXIST")) { // 事件不存在
                            ToastUtils.show(ParticipationActivity.this, getResources().getString(R.string.event_not_exists));
                        } else if (msg.obj.toString().contains("BLACK_YOURSELF")) { // 黑名单中
                            ToastUtils.show(ParticipationActivity.this, getResources().getString(R.string.blacklist_not_visit));
                        } else if (msg.obj.toString().contains("SERVER_NOT_WORK")) { // 服务器异常
                            ToastUtils.show(ParticipationActivity.this, "服务器异常");
                        } else {
                            Intent intent = new Intent(ParticipationActivity.this, EventDetialActivity.class);//事件详细界面
                            // The event id is taken from the list at the stored position, not from
                            // the reply.
                            intent.putExtra("eventId", participations.get(deletePOsition).getEventId());
                            startActivity(intent);
                        }

                    }
                    break;
            }

        }
    };

    /**
     * 加载数据
     */
    private void getData(){
        HashMap<String,String> map=new HashMap<>();
        map.put("offset", String.valueOf(offset));
        map.put("limit","10");
        // The last argument is true for every page here, including refresh and load-more.
        BaseHttp.httpGet(handler,1015,map,HttpURL.GET__USER_INTERSPACE_COMMENT,ParticipationActivity.this,true);
    }

    @Override
    public void onRefresh( PullToRefreshLayout pullToRefreshLayout) {
        // Marks the coming reply as a refresh so the handler finishes the refresh animation.
        loadOrMore = true;
        refreshLayout=pullToRefreshLayout;
        offset=0;
        // Clearing before the request empties the grid while waiting and keeps the reply from
        // appending to old items.
        participations.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore( PullToRefreshLayout pullToRefreshLayout) {
        // Only "Y" sends a request. Null before the first reply, or any other value, just ends the
        // animation after one second.
        if("Y".equals(hasMore)){
            loadOrMore = false;
            refreshLayout=pullToRefreshLayout;
            getData();
        }else{
            new Handler() {
                public void handleMessage(android.os.Message msg) {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
