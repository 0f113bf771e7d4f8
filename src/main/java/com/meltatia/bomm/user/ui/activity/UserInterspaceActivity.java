/*
 * Shows the signed-in user's personal space: a header view with profile fields and counters above
 * a pull-to-refresh list of events the user has released. onCreate inflates the header and asks
 * for the first page, and every HTTP reply comes back into handler keyed by a request code (1013
 * first page, 1014 next page, 1026 event detail). The handler parses the JSON with Gson and
 * updates the shared releases list, offset and hasMore. onRefresh restarts from offset 0, and
 * onLoadMore asks for the next ten rows only while hasMore is "Y". deletePosition links a list
 * click to both the detail reply and the removal done in onResume.
 */
package com.meltatia.bomm.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.ImageCache;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.common.widgets.CircleImageView;
import com.meltatia.bomm.common.widgets.PullToRefreshLayout;
import com.meltatia.bomm.common.widgets.PullableListView;
import com.meltatia.bomm.event.activity.EventDetialActivity;
import com.meltatia.bomm.message.activity.MessageCenterActivity;
import com.meltatia.bomm.user.model.PersonalInterspace;
import com.meltatia.bomm.user.model.PersonalReleaseEvent;
import com.meltatia.bomm.user.ui.adapter.PersonalInterspaceAdapter;
import com.meltatia.bomm.user.util.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人空间<br/>
 * 
 * 
 */

public class UserInterspaceActivity extends BaseActivity implements android.view.View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Built anew by init() on every first-page reply, so it always wraps the releases list that
     * was current at that moment.
     */
    private PersonalInterspaceAdapter releaseAdapter;
    /**
     * Event rows behind the list, replaced wholesale by a first-page reply and appended to by
     * later pages; index i is list position i + 1 because of the header row.
     */
    private ArrayList<PersonalReleaseEvent> releases;
    /**
     * Last parsed first-page reply; init() reads the counters and hasMore from it.
     */
    private PersonalInterspace data;

    private View head;
    private RelativeLayout back, userCenter;
    private ImageButton goParticipation;

    private BitmapUtils bitmapUtils;

    /**
     * Paging cursor sent as "offset": reset to 0 by getData and raised by 10 after each successful
     * page, e.g. 0 -> 10 after the first page, so the next load asks from row 10.
     */
    private int offset;

    private CircleImageView userPicture;
    private ImageView userBackground;
    // TODO listview还是gridView
    @ViewInject(R.id.plv_user_interspace)
    private PullableListView listView;
    @ViewInject(R.id.ptrl_user_interspace)
    private PullToRefreshLayout refreshLayout;

    // 用户信息
    private TextView nickName;
    private TextView bommAccount;
    private TextView spreadingRate;
    private TextView viewCount;
    private TextView userCity;
    private TextView userSlogan;
    private TextView reviewMessageCount;

    // 刷新时
    private boolean isRefresh = false;

    /**
     * Server flag from the latest page; only the exact string "Y" lets onLoadMore request another
     * page.
     */
    private String hasMore;
    /**
     * Index into releases of the last clicked event; the detail reply and onResume both read it.
     */
    private int deletePosition;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_interspace);
        data = new PersonalInterspace();
        releases = new ArrayList<PersonalReleaseEvent>();
        bitmapUtils = new BitmapUtils(this);
        // Fills the @ViewInject fields, so it must run before listView or refreshLayout are used.
        ViewUtils.inject(this);

        // 初始化头
        initHead();
        // 从网络获取个人空间数据
        getData(true);
        // The header takes list position 0, which is why click positions are shifted by one.
        listView.addHeaderView(head);
        // 下拉刷新控件的监听器
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * 从网络获取数据
     * 
     * @param isShowProcess
     */
    private void getData(boolean isShowProcess) {
        // Always restarts from the first page, so a refresh drops paging progress; pages are ten
        // rows.
        offset = 0;
        // 表单框
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("offset", String.valueOf(offset));
        map.put("limit", "10");
        // The reply is handled in handler under code 1013; isShowProcess is true on the first load
        // and false on pull-to-refresh.
        BaseHttp.httpGet(handler, 1013, map, HttpURL.USER_INTERSPACE, UserInterspaceActivity.this, isShowProcess);
    }

    /*
     * 初始化头部控件
     */
    private void initHead() {
        // Inflated without a parent because it is used as a ListView header, not as a child of a
        // layout.
        head = View.inflate(this, R.layout.user_interspace_head, null);
        userCenter = (RelativeLayout) head.findViewById(R.id.rl_user_center);
        userCenter.setOnClickListener(this);
        back = (RelativeLayout) head.findViewById(R.id.rl_back);
        back.setOnClickListener(this);
        userBackground = (ImageView) head.findViewById(R.id.iv_user_interspace_user_background);
        userPicture = (CircleImageView) head.findViewById(R.id.ib_user_interspace_user_picture);
        userPicture.setOnClickListener(this);
        nickName = (TextView) head.findViewById(R.id.tv_user_interspace_user_nick_name);
        bommAccount = (TextView) head.findViewById(R.id.tv_user_interspace_bomm_account);
        userCity = (TextView) head.findViewById(R.id.tv_user_interspace_user_city);
        userSlogan = (TextView) head.findViewById(R.id.tv_user_interspace_user_slogan);
        viewCount = (TextView) head.findViewById(R.id.tv_user_interspace_view_count);
        spreadingRate = (TextView) head.findViewById(R.id.tv_user_interspace_spreading_rate);
        reviewMessageCount = (TextView) head.findViewById(R.id.tv_user_interspace_review_message_count);
        reviewMessageCount.setOnClickListener(this);
        // TODO 参与
        goParticipation = (ImageButton) head.findViewById(R.id.ib_participation);
        goParticipation.setOnClickListener(this);
    }

    /*
     * 初始化控件
     */
    private void init() {
        // Runs after each first-page reply, so the counters, adapter and item click listener are
        // all replaced each time.
        viewCount.setText(data.getViewCount());
        spreadingRate.setText(data.getSpreadRate());

        // The review badge is shown for any count other than the string "0"; it is never hidden
        // here, only in onClick.
        if (!"0".equals(data.getReviewMessageCount())) {
            reviewMessageCount.setVisibility(View.VISIBLE);
            reviewMessageCount.setText(String.format(getResources().getString(R.string.message_count),
                    data.getReviewMessageCount()));
        }
        hasMore = data.getHasMore();
        // A new adapter is needed because releases may now be a different list object than the one
        // the old adapter held.
        releaseAdapter = new PersonalInterspaceAdapter(this, releases, R.layout.list_item_release);
        listView.setAdapter(releaseAdapter);

        // 点击活动
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Maps a list position to a releases index by subtracting the header, e.g. position 3
            // -> releases.get(2); the detail reply later looks up the same index.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 头部不是活动
                if (position < 1) {
                    // Position 0 is the header view.
                    return;
                }
                // 删除活动的位置
                deletePosition = position - 1;
                // 发送活动详情请求
                NetworkRequest.eventDetail(handler, releases.get(deletePosition).getEventId(), UserInterspaceActivity.this,
                        false, "0");
            }
        });
    }

    /**
     * 瀑布流加载活动数据
     */
    private void loadReleaseData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("offset", String.valueOf(offset));
        map.put("limit", "10");
        // Same page size as getData but a different URL and code 1014, so the reply appends
        // instead of replacing; offset is not reset here.
        BaseHttp.httpGet(handler, 1014, map, HttpURL.GET_USER_INTERSPACE, UserInterspaceActivity.this, false);
    }

    /**
     * 初始化头部
     */
    private void initUserInfo() {
        // TODO 模糊度？
        // 设置用户的背景图
        ImageCache.getImageLoader().displayImage(
                UserInfo.initUser.getBackground() + ImageSize.getBackground(UserInterspaceActivity.this), userBackground,
                ImageCache.getDisplayImageOptions());
        // Both avatar and background URLs get a size suffix from ImageSize appended to the stored
        // URL.
        bitmapUtils.display(userPicture, UserInfo.initUser.getAvatar() + ImageSize.getHeadPortraitSize(this));
        // 用户昵称
        nickName.setText(UserInfo.initUser.getNickname());
        // 猫窝号
        bommAccount.setText(String.format(getResources().getString(R.string.bomm_number), UserInfo.initUser.getBommAccount()));
        // 用户城市
        userCity.setText(String.format(getResources().getString(R.string.textview_space), UserInfo.initUser.getCity()));
        // 个性签名
        userSlogan.setText(UserInfo.initUser.getSlogan());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, so profile changes stored in
        // UserInfo.initUser show on return.
        initUserInfo();
    }

    /**
     * 回调方法
     */
    Handler handler = new Handler() {
        // msg.obj holds the raw reply text, and error replies are detected by substring match
        // before any JSON parsing; any exception is caught and printed, skipping the rest of that
        // case.
        public void handleMessage(android.os.Message msg) {
            // 获取Gson对象
            Gson gson = new Gson();
            try {
                switch (msg.what) {
                case 1013:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                            // TODO 用户没登录
                            System.out.println("MSG_13用户没登录");
                            if (isRefresh) {
                                isRefresh = false;
                                // A not-logged-in reply closes the pull-down as failed only when
                                // the request came from onRefresh.
                                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            }

                        } else {
                            // 解析活动列表数据
                            data = gson.fromJson(msg.obj.toString(), PersonalInterspace.class);
                            // 发布过的活动
                            releases.clear();// 清空
                            // releases now refers to the parsed list, and init() builds a new
                            // adapter around it.
                            releases = data.getEvents();
                            init();
                            if (isRefresh) {
                                // Success is reported one second later through a throwaway
                                // Handler, and isRefresh is cleared only then.
                                new Handler() {
                                    @Override
                                    public void handleMessage(android.os.Message msg) {
                                        isRefresh = false;
                                        // 千万别忘了告诉控件刷新完毕了哦！
                                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 1000);
                            }
                            // Rebinds the profile header as well, since a refresh may follow
                            // profile changes.
                            initUserInfo();
                            // The next loadReleaseData starts after this first page of ten.
                            offset += 10;
                        }
                    }
                    break;
                case 1014:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                            // 用户没登录
                            System.out.println("MSG_14用户没登录");

                        } else {
                            PersonalInterspace pi = gson.fromJson(msg.obj.toString(), PersonalInterspace.class);
                            // Updated from every page, so a page reporting anything other than "Y"
                            // stops further loads.
                            hasMore = pi.getHasMore();
                            releases.addAll(pi.getEvents());
                            // 千万别忘了告诉控件加载完毕了哦！
                            new Handler() {
                                @Override
                                public void handleMessage(android.os.Message msg) {
                                    // 千万别忘了告诉控件加载完毕了哦！
                                    refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                }
                            }.sendEmptyMessageDelayed(0, 1000);
                            // isShow is called on the adapter before every notifyDataSetChanged
                            // that follows a change to releases, here and in onResume.
                            releaseAdapter.isShow();
                            releaseAdapter.notifyDataSetChanged();
                            // Grows by 10 per page regardless of how many events came back, e.g.
                            // 10 -> 20 after the second page.
                            offset += 10;
                        }
                    }
                    break;
                case 1026:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                            // TODO 用户没登录
                            System.out.println("MSG_26用户没登录");

                        } else if (msg.obj.toString().contains("EVENT_NOT_EXIST")) {
                            ToastUtils.show(UserInterspaceActivity.this,
                                    getResources().getString(R.string.event_not_exists));
                        } else if (msg.obj.toString().contains("BLACK_YOURSELF")) {
                            ToastUtils.show(UserInterspaceActivity.this,
                                    getResources().getString(R.string.blacklist_not_visit));
                        } else {
                            // 跳转到点击的活动的详情页面
                            Intent intent = new Intent(UserInterspaceActivity.this, EventDetialActivity.class);
                            // The event is looked up again by deletePosition when the reply
                            // arrives, not when the row was clicked.
                            intent.putExtra("eventId", releases.get(deletePosition).getEventId());
                            startActivity(intent);
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    public void onClick(View view) {
        switch (view.getId()) {
        // 返回键
        case R.id.rl_back:
            onBackPressed();
            break;

        // 用户头像
        case R.id.rl_user_center:
            startActivity(new Intent(this, UserCenterActivity.class));
            break;

        // TODO 参与
        case R.id.ib_participation:
            startActivity(new Intent(this, ParticipationActivity.class));
            break;

        case R.id.tv_user_interspace_review_message_count:
            Intent intent = new Intent(this, MessageCenterActivity.class);
            startActivity(intent);
            // Hidden once the message center is opened; a later refresh with a nonzero count shows
            // it again.
            reviewMessageCount.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * 删除一个活动回调
     */
    @Override
    protected void onResume() {
        super.onResume();
        // IsHint.deleteEvent is a shared static flag that is consumed here, so the toast and the
        // removal of the row at deletePosition (the last event opened from this list) happen once
        // per deletion.
        if (IsHint.deleteEvent) {
            IsHint.deleteEvent = false;
            ToastUtils.show(this, getResources().getString(R.string.delete_event_success));
            releases.remove(deletePosition);
            releaseAdapter.isShow();
            releaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 监听下拉刷新
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The widget passed in replaces the injected field, so the delayed finish calls act on the
        // widget that fired.
        refreshLayout = pullToRefreshLayout;
        // 下拉刷新时
        isRefresh = true;
        // 从网络获取个人空间数据
        getData(false);
    }

    /**
     * 监听加载更多
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // With no more pages, the load-more footer still has to be finished; it is closed after
        // one second with SUCCEED so the widget leaves its loading state.
        refreshLayout = pullToRefreshLayout;
        // 判断是否有更多数据
        if ("Y".equals(hasMore)) {
            // 加载活动数据
            loadReleaseData();
        } else {
            // 千万别忘了告诉控件加载完毕了哦！
            new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // 千万别忘了告诉控件加载完毕了哦！
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
