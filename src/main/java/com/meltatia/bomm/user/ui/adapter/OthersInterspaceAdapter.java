/*
 * Fills one list row per event another user has released, showing the nickname from a static field
 * on OthersInterspaceActivity, the city, the view and review counts, the first memo, the publish
 * time and a grid of the event's images. Tapping a grid image or the detail area sends an
 * event-detail request that reports back to this adapter's handler. The handler reads the reply
 * text and either shows a toast or opens EventDetialActivity. The click listeners and the handler
 * share the eventId field: the listener writes it before the request, and the handler reads it
 * when the reply comes in.
 */
package com.meltatia.bomm.user.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.adapter.CommonAdapter;
import com.meltatia.bomm.common.adapter.ViewHolder;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.DateUtil;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.common.widgets.CustomGridView;
import com.meltatia.bomm.event.activity.EventDetialActivity;
import com.meltatia.bomm.user.model.OthersReleaseEvent;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;

import java.util.ArrayList;

/**
 * 作用：就是对应其他人的主界面之间的内容的Adapter
 */
public class OthersInterspaceAdapter extends CommonAdapter<OthersReleaseEvent> {
    
    /**
     * Each convert call overwrites these two fields, so they only ever point at the grid of the
     * row bound last.
     */
    private CustomGridView gridView;
    private OthersInterspaceGridAdapter gridAdapter;
    
    /**
     * Holds the id of the row clicked last, not the id in the reply; a second click before the
     * first reply arrives replaces it.
     */
    private String eventId;
    
    public OthersInterspaceAdapter(Context context, ArrayList<OthersReleaseEvent> datas, int layoutId) {
        super(context, datas, layoutId);
    }
    
    //填充数据
    @Override
    public void convert(ViewHolder holder, final OthersReleaseEvent t) {
        holder.setText(R.id.tv_list_item_others_interspace_nickname, OthersInterspaceActivity.adapterNickName);
        holder.setText(R.id.tv_list_item_others_interspace_city, String.format(mContext.getResources().getString(R.string.textview_space), t.getCity()));
        holder.setText(R.id.tv_list_item_others_interspace_viewcount, String.format(mContext.getResources().getString(R.string.textview_space), t.getViewCount()));
        holder.setText(R.id.tv_list_item_others_interspace_reviewmessagecount, String.format(mContext.getResources().getString(R.string.textview_space), t.getReviewCount()));
        // Rows are recycled, so the memo is made visible again before the emptiness check;
        // otherwise a row that once hid its memo would stay hidden.
        holder.setVisible(R.id.tv_list_item_others_interspace_memo, true);
        // Only the first memo is used, so getMemos() must hold at least one entry. Text that is
        // only whitespace counts as empty.
        if (TextUtils.isEmpty(t.getMemos().get(0).trim())) {
            holder.setVisible(R.id.tv_list_item_others_interspace_memo, false);
        }else {
            holder.setText(R.id.tv_list_item_others_interspace_memo, t.getMemos().get(0));
        }
        holder.setText(R.id.tv_list_item_others_interspace_time, DateUtil.getTime(t.getPublishTime(), mContext));
        
        gridView = (CustomGridView) holder.getView(R.id.cgv_list_item_others_interspace_images);
        // The column count follows the image count: one image gives 1 column, two give 2, and zero
        // or three or more give 3. This matches the cell widths in OthersInterspaceGridAdapter.
        switch (t.getEventUrls().size()) {
        case 1:
            gridView.setNumColumns(1);
            break;
        case 2:
            gridView.setNumColumns(2);
            break;
        default:
            gridView.setNumColumns(3);
            break;
        }
        gridAdapter = new OthersInterspaceGridAdapter(mContext, t.getEventUrls(), R.layout.grid_item_image);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                eventId = t.getEventId();
                // The reply arrives at the handler below as message 1026.
                NetworkRequest.eventDetail(handler, eventId, mContext, false, "0");
            }
        });
        holder.setOnClickListener(R.id.ll_go_event_detial, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                eventId = t.getEventId();
                NetworkRequest.eventDetail(handler, eventId, mContext, false, "0");
            }
        });
    }
    
    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs the adapter,
     * so handleMessage runs on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // result of the event detail request
                case 1026:
                    // The reply is matched by substring, in this order. A login failure is only
                    // printed to stdout, and any reply with none of the three markers is treated
                    // as success. msg.obj must not be null.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                            System.out.println("用户没登录");
                        }else if (msg.obj.toString().contains("EVENT_NOT_EXIST")) {
                            ToastUtils.show(mContext, mContext.getResources().getString(R.string.event_not_exists));
                        }else if (msg.obj.toString().contains("BLACK_YOURSELF")) {
                            ToastUtils.show(mContext, mContext.getResources().getString(R.string.blacklist_not_visit));
                        }else {
                            Intent intent = new Intent(mContext, EventDetialActivity.class);
                            // Passes the eventId field, which was set by whichever click came
                            // last.
                            intent.putExtra("eventId", eventId);
                            mContext.startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };
}
