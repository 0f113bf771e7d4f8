/*
 * Profile page for another user: a list whose header shows the user's details and whose rows are
 * that user's released events. The first request fetches the details together with the first ten
 * events, and its reply fills both the list and the header and saves hasMore for paging.
 * Pull-to-refresh repeats that request with offset 0. Load-more asks a separate event-list
 * endpoint with a growing offset. One handler takes both replies, with request code 1016 for
 * details and 1017 for paging. The more button passes the loaded relation type and nickname on to
 * FriendSetActivity.
 */
package com.meltatia.bomm.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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
import com.meltatia.bomm.common.util.ImageCache;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.common.widgets.CircleImageView;
import com.meltatia.bomm.common.widgets.PullToRefreshLayout;
import com.meltatia.bomm.common.widgets.PullableListView;
import com.meltatia.bomm.user.model.OthersInterspace;
import com.meltatia.bomm.user.model.OthersReleaseEvent;
import com.meltatia.bomm.user.model.PagingOthersInterspaceRepease;
import com.meltatia.bomm.user.ui.adapter.OthersInterspaceAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 当前用户查看他人空间界面
 */
public class OthersInterspaceActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener{

    private String uId;

    /**
     * Last parsed detail reply. It is null until the first reply succeeds, and the more button
     * does nothing while it is null.
     */
    private OthersInterspace othersInterspace;

    @ViewInject(R.id.psv_others_interspace)
    private PullableListView listView;

    // 刷新控件
    @ViewInject(R.id.prl_others_interspace_refresh)
    private PullToRefreshLayout refreshLayout;

    /**
     * Backing list shared with the adapter; it is changed in place and the adapter notified, so
     * the same instance must stay in use.
     */
    private ArrayList<OthersReleaseEvent> datas;

    private OthersInterspaceAdapter listAdapter;

    // 是否更多,加载更多时用
    private String hasMore;

    // 加载更多偏移量
    private int offset;

    // 加载更多
    private PagingOthersInterspaceRepease pagingRepease;

    // list的adapter需要人员的昵称
    public static String adapterNickName;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the header supplies its own back
        // and more buttons.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_others_interspace);
        datas = new ArrayList<>();
        ViewUtils.inject(this);
        initHead();
        // Created before the request is sent, because init() uses it when the reply arrives.
        bitmapUtils = new BitmapUtils(this);
        uId = getIntent().getExtras().getString("uId");
        // The reply is handled on this thread's looper only after onCreate returns, so the header
        // added next is in place before the reply calls setAdapter.
        getData(true);
        listView.addHeaderView(head);
        refreshLayout.setOnRefreshListener(this);
    }

    // list的头
    private View head;

    // 更多按钮
    private RelativeLayout moreSet;

    // 后退
    private RelativeLayout back;

    // 背景
    private ImageView background;

    // 用户头像
    private CircleImageView userPicture;

    // 判断是否刷新
    private boolean isRefresh=false;



    // 用户昵称
    private TextView nickName;

    // bomm账户
    private TextView bommAccount;

    // 城市
    private TextView city;

    // 签名、宣告
    private TextView slogan;

    // 查看次数
    private TextView viewCount;

    // 传播率
    private TextView spreadingRate;

    private BitmapUtils bitmapUtils;

    // 初始化List头部
    private void initHead(){
        // Inflated without a parent because it is attached later as a list header, not inside the
        // layout.
        head = View.inflate(this,R.layout.other_interspace_head, null);

        // 更多按钮
        moreSet = (RelativeLayout) head.findViewById(R.id.rl_other_moreset);
        moreSet.setOnClickListener(this);

        // 后退
        back = (RelativeLayout) head.findViewById(R.id.rl_other_back);
        back.setOnClickListener(this);

        // 用户背景
        background = (ImageView) head.findViewById(R.id.iv_other_interspace_user_background);

        // 用户头像
        userPicture = (CircleImageView) head.findViewById(R.id.ib_other_interspace_user_picture);
        userPicture.setOnClickListener(this);

        // 昵称
        nickName = (TextView) head.findViewById(R.id.tv_other_interspace_user_nick_name);

        // bomm账户
        bommAccount = (TextView) head.findViewById(R.id.tv_other_interspace_bomm_account);

        // 城市
        city = (TextView) head.findViewById(R.id.tv_other_interspace_user_city);

        // 签名、宣告
        slogan = (TextView) head.findViewById(R.id.tv_other_interspace_user_slogan);

        // 查看次数
        viewCount = (TextView) head.findViewById(R.id.tv_other_interspace_view_count);

        // 传播次数
        spreadingRate = (TextView) head.findViewById(R.id.tv_other_interspace_spreading_rate);
    }

    /**
     * 赋值到界面上
     */
    private void init(){
        // With no parsed reply, nothing is touched and the header keeps its current values.
        if(othersInterspace!=null){
            // hasMore from the detail reply decides whether the first load-more request is sent.
            hasMore=othersInterspace.getHasMore();
            // Static so the adapter can read it; it holds the nickname of the most recently loaded
            // profile.
            adapterNickName=othersInterspace.getNickname();

            // 背景
            ImageCache.getImageLoader().displayImage(othersInterspace.getBackground()+ImageSize.getBackground(this),background,ImageCache.getDisplayImageOptions());

            // 用户头像
            bitmapUtils.display(userPicture,othersInterspace.getAvatar()+ImageSize.getHeadPortraitSize(this));

            // 昵称
            nickName.setText(othersInterspace.getNickname());

            // bomm账户
            bommAccount.setText(String.format(getResources().getString(R.string.bomm_number),othersInterspace.getBommAccount()));

            // 城市
            city.setText(String.format(getResources().getString(R.string.textview_space), othersInterspace.getCity()));

            // 签名、宣告
            slogan.setText(othersInterspace.getSlogan());

            // 查看次数
            viewCount.setText(othersInterspace.getViewCount());

            // 传播次数
            spreadingRate.setText(othersInterspace.getSpreadRate());
        }
    }

    /**
     * 加载数据
     * @param isShowProcess
     */
    private void getData(boolean isShowProcess){
        // Always restarts at offset 0, so a refresh fetches the first ten events again from the
        // detail endpoint.
        offset=0;
        HashMap<String, String> map = new HashMap<>();
        map.put("offset",String.valueOf(offset));
        map.put("limit","10");
        BaseHttp.httpGet(handler, 1016, map, "/v1/ecif/user/" + uId + "/space/detail", OthersInterspaceActivity.this, isShowProcess);
    }

    /**
     * 加载更多数据
     */
    private void getMoreData(){
        // The offset advances before the request: the first load-more asks from 10, the next from
        // 20, ten items per step.
        offset+=10;
        HashMap<String, String> map = new HashMap<>();
        map.put("offset",String.valueOf(offset));
        map.put("limit","10");
        // False is passed for the progress flag, unlike the first load in onCreate.
        BaseHttp.httpGet(handler, 1017, map, "/v1/ecif/user/" + uId + "/space/event/list", OthersInterspaceActivity.this, false);
    }

    /**
     * Errors are found by substring match on the raw body. An error or empty body only ends a
     * pending refresh (1016) or load-more (1017).
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Gson gson = new Gson();
            // The reply is kept as a raw string; error markers are matched as substrings before
            // any JSON parsing.
            String json = msg.obj.toString();
            switch (msg.what) {
                // 加载数据接口返回数据
                case 1016:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {

                        if (msg.obj.toString().contains("USER_NOT_LOGIN")) { // 用户没登录
                            System.out.println("用户没登录");
                        } else if (msg.obj.toString().contains("USER_NOT_EXISTS")) { // 用户不存在
                            ToastUtils.show(OthersInterspaceActivity.this, getResources().getString(R.string.user_not_exists));
                            System.out.println("用户不存在");
                        }  else if (msg.obj.toString().contains("BLACK_YOU")) { // 黑名单中
                            ToastUtils.show(OthersInterspaceActivity.this, getResources().getString(R.string.blacklist_not_visit));
                        }else {
                            // Events come from this same detail reply, so a refresh needs no
                            // separate list call.
                            othersInterspace = gson.fromJson(json, OthersInterspace.class);
                            // On refresh the list replacement waits one second through a throwaway
                            // Handler, and the old rows stay visible until it runs.
                            if (isRefresh) {
                                new Handler() {
                                    @Override
                                    public void handleMessage(android.os.Message msg) {
                                        isRefresh = false;
                                        // Clearing and refilling the same list keeps the adapter's
                                        // reference valid.
                                        datas.clear();
                                        datas.addAll(othersInterspace.getEvents());
                                        // A refresh pulled before the first reply set the adapter
                                        // sets it here.
                                        if (listAdapter == null) {
                                            listAdapter = new OthersInterspaceAdapter(OthersInterspaceActivity.this,
                                                    datas, R.layout.list_item_others_interspace);
                                            listView.setAdapter(listAdapter);
                                        }
                                        listAdapter.notifyDataSetChanged();
                                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 1000);
                            } else {
                                // On the first load, events are appended and a new adapter is
                                // built over datas.
                                datas.addAll(othersInterspace.getEvents());
                                // 设置list的adapter
                                listAdapter = new OthersInterspaceAdapter(OthersInterspaceActivity.this,
                                        datas, R.layout.list_item_others_interspace);
                                listView.setAdapter(listAdapter);
                            }
                            // Header fields update at once, even while the refresh's list update
                            // is still waiting on its delay.
                            init();
                            // This break leaves the switch, so the failure path below runs only
                            // for empty or error replies.
                            break;
                        }
                    }
                    // An error or empty reply still ends a pull refresh.
                    if (isRefresh) {
                        isRefresh = false;
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                    break;

                // 加载更多接口返回数据
                case 1017:
                    if (!TextUtils.isEmpty(msg.obj.toString())) {

                        if (msg.obj.toString().contains("USER_NOT_LOGIN")) { // 用户没登录
                            System.out.println("用户没登录");
                        } else if (msg.obj.toString().contains("USER_NOT_EXISTS")) { // 用户不存在
                            ToastUtils.show(OthersInterspaceActivity.this, getResources().getString(R.string.user_not_exists));
                            System.out.println("用户不存在");
                        }  else if (msg.obj.toString().contains("BLACK_YOU")) { // 黑名单中
                            ToastUtils.show(OthersInterspaceActivity.this, getResources().getString(R.string.blacklist_not_visit));
                        } else{
                            // Read here only for its events and hasMore.
                            pagingRepease = gson.fromJson(json, PagingOthersInterspaceRepease.class);
                            if (pagingRepease != null) {
                                datas.addAll(pagingRepease.getEvents());
                                // Replacing hasMore means any value other than "Y" stops further
                                // requests on the next pull.
                                hasMore = pagingRepease.getHasMore();
                                new Handler() {
                                    @Override
                                    public void handleMessage(android.os.Message msg) {
                                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 1000);
                            }
                            // Runs even when parsing gave null, and relies on listAdapter having
                            // been set by an earlier 1016 reply.
                            listAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // An error or empty reply still ends the load-more.
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_other_back:
                onBackPressed();
                break;
            case R.id.rl_other_moreset:
                // The relation type and nickname come from the detail reply, so nothing opens
                // before it arrives.
                if (othersInterspace == null) { // 资料还没回来
                    break;
                }
                // These three extras match the keys FriendSetActivity reads from its extras in
                // onCreate.
                Intent intent = new Intent(OthersInterspaceActivity.this,FriendSetActivity.class);
                intent.putExtra("uId",uId);
                intent.putExtra("relationType",othersInterspace.getRelationType());
                intent.putExtra("nickName",othersInterspace.getNickname());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The layout passed in replaces the field, so later finish calls go to the view that fired
        // the callback.
        refreshLayout = pullToRefreshLayout;
        // Read by the 1016 handler to take the delayed replace path instead of the first-load
        // path.
        isRefresh=true;
        getData(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refreshLayout=pullToRefreshLayout;
        // Only the literal "Y" sends a request. Null or any other value finishes the load-more
        // animation as a success after one second.
        if("Y".equals(hasMore)){
            getMoreData();
        }else{
            new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
