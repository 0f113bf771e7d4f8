/*
 * Shows one event card at a time, taken from the shared queue MainActivity.events. onCreateView
 * removes the head event and fills a photo pager with page dots, a memo, the author, time, counts
 * and city, then hangs one touch listener and a gesture detector on the scroll view and on every
 * photo. Dragging down stretches the top strip and dragging up stretches the bottom strip; on
 * release, a strip stretched far enough triggers the ignore or spread path, and that path replaces
 * this fragment with a fresh MainPagerOne that takes the next queued event. getData refills the
 * queue from the server when it runs low, and onResume shows a full-screen guide until it is
 * dismissed by its image.
 */
package com.meltatia.bomm.event.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.DateUtil;
import com.meltatia.bomm.common.util.ImageCache;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.util.LayoutUtil;
import com.meltatia.bomm.common.util.OtherUtils;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.common.widgets.CircleImageView;
import com.meltatia.bomm.common.widgets.CustomScrollView;
import com.meltatia.bomm.event.activity.EventDetialActivity;
import com.meltatia.bomm.event.activity.MainActivity;
import com.meltatia.bomm.event.pojo.HomeEvent;
import com.meltatia.bomm.event.pojo.HomePage;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;
import com.meltatia.bomm.user.ui.activity.UserInterspaceActivity;
import com.meltatia.bomm.user.util.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模式一
 * 
 */
public class MainPagerOne extends Fragment implements OnPageChangeListener,
        OnClickListener, OnGestureListener {
    // 主体布局
    private LinearLayout mainLayout;
    // 滑动界面
    private CustomScrollView scrollView;
    // 上下内容容器
    private RelativeLayout topLayout, bottomLayout;
    // 照片
    private ViewPager images;
    // 底部图层
    private RelativeLayout contentLayout;
    // 底下的点的容器
    private LinearLayout point;
    // 点ImageView集合
    private ImageView[] points;
    // 忽略、喜欢
    private TextView ignore, like;
    // 头像、昵称、时间
    private CircleImageView picture;
    private TextView nickName, releaseTime;
    // 备忘
    private TextView memo;
    // 评论次数、浏览次数
    private TextView reviewCount, viewCount;
    // 用户的城市
    private TextView city;
    // 屏幕高度
    private int screenHeight;
    // 屏幕宽度
    private int screenWidth;
    // 记录上下左右移动的手势
    private GestureDetector gesture;
    // 加载布局对象
    private LayoutInflater inflater;
    /**
     * Loads only the avatar; pager photos go through ImageCache instead.
     */
    private BitmapUtils bitmapUtils;
    private View view;
    /**
     * The event this card shows. It is removed from the shared queue in onCreateView, so every
     * fragment instance owns a different event.
     */
    private HomeEvent event;
    // 页面监听事件
    private OnTouchListener listener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A top strip still taller than 34 dp but still labelled ignore was not dragged
                // past the action threshold, so on release it snaps back to 34 dp.
                if (topLayout.getHeight() > OtherUtils.dip2px(getActivity(), 34)
                        && ignore.getText().equals(
                                getActivity().getResources().getString(
                                        R.string.ignore))) {
                    LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                            screenWidth,
                            OtherUtils.dip2px(getActivity(), 34));
                    topLayout.setLayoutParams(topParams);
                }
                // Mirror of the top-strip check: an under-stretched bottom strip with the like
                // label snaps back to 34 dp.
                if (bottomLayout.getHeight() > OtherUtils.dip2px(getActivity(),
                        34)
                        && like.getText()
                                .equals(getActivity().getResources().getString(
                                        R.string.like))) {
                    LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                            screenWidth,
                            OtherUtils.dip2px(getActivity(), 34));
                    bottomLayout.setLayoutParams(bottomParams);
                }

                // With no queued event there is nothing to switch to, so both strips and both
                // labels are reset, a refill is requested, and the release ends here without
                // acting on either label.
                if (MainActivity.events.size() == 0) {
                    LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                            screenWidth,
                            OtherUtils.dip2px(getActivity(), 34));
                    bottomLayout.setLayoutParams(bottomParams);
                    LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                            screenWidth,
                            OtherUtils.dip2px(getActivity(), 34));
                    topLayout.setLayoutParams(topParams);
                    ignore.setText(getActivity().getResources().getString(
                            R.string.ignore));
                    like.setText(getActivity().getResources().getString(
                            R.string.like));
                    getData();
                    return gesture.onTouchEvent(event);
                }

                // The top label reads forbid_diffuse only when onScroll saw the top strip taller
                // than 200 px, so this branch runs just after a long downward drag.
                if (ignore
                        .getText()
                        .equals(getActivity().getResources().getString(
                                R.string.forbid_diffuse))) {
                    // Events of type "Q" skip the server call and move straight to a new card;
                    // other events post to the event's view endpoint, and the card is swapped in
                    // the handler under code 1031.
                    if ("Q".equals(MainPagerOne.this.event.getEventType())) {
                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.push_up_in,
                                            R.anim.push_up_out)
                                    .replace(R.id.rl_fragment_page,
                                            new MainPagerOne()).commit();
                            // The new fragment takes its event from the queue when it builds its
                            // view, so topping up the queue here keeps later cards available. A
                            // failed transaction is swallowed, and the current card stays in
                            // place.
                            getData();

                        } catch (Exception e) {
                        }
                    } else {
                        BaseHttp.httpPost(handler, 1031,
                                null, "/v1/event/"
                                        + MainPagerOne.this.event.getEventId()
                                        + "/view", getActivity(), false);
                    }
                }

                // Mirror of the top path for a long upward drag: the bottom label reads
                // diffuse_friend, and non-"Q" events post to the spread endpoint under code 1030.
                if (like.getText().equals(
                        getActivity().getResources().getString(
                                R.string.diffuse_friend))) {
                    if ("Q".equals(MainPagerOne.this.event.getEventType())) {
                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.push_up_in,
                                            R.anim.push_up_out)
                                    .replace(R.id.rl_fragment_page,
                                            new MainPagerOne()).commit();
                            getData();

                        } catch (Exception e) {
                        }
                    } else {
                        BaseHttp.httpPost(handler, 1030,
                                null, "/v1/event/"
                                        + MainPagerOne.this.event.getEventId()
                                        + "/spread", getActivity(), false);
                    }
                }
            }
            // The detector's result becomes the listener's result, so whether a touch counts as
            // consumed depends on onDown and onScroll.
            return gesture.onTouchEvent(event);
        }
    };

    /**
     * Receives every server reply made by this fragment, keyed by the request code in msg.what.
     * The reply body is read as msg.obj's string, and outcomes are recognised by searching it for
     * marker words such as USER_NOT_LOGIN.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1029:
                // 获取新事件成功
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                        System.out.println("用户没登录");
                    } else {
                        Gson gson = new Gson();
                        HomePage homePage = gson.fromJson(msg.obj.toString(),
                                HomePage.class);
                        ArrayList<HomeEvent> list = homePage.getEvents();
                        // Splits the new batch at the first event whose show order is "O". Events
                        // before it go to the front of the queue and the rest go to the back.
                        // Example: [A, B, O1, C] gives oIndex 2, so A and B are prepended and O1
                        // and C appended. With no "O" event, oIndex stays 0 and the whole batch is
                        // appended.
                        int oIndex = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if ("O".equals(list.get(i).getShowOrder())) {
                                oIndex = i;
                                break;
                            }
                        }
                        // addAll at index 0 keeps the prepended events in their received order.
                        // Events already queued are not compared against the new ones.
                        MainActivity.events.addAll(0, list.subList(0, oIndex));
                        MainActivity.events.addAll(
                                list.subList(oIndex, list.size()));
                    }
                }
                break;
            case 1030:
            // Ignore and spread end the same way: a successful reply replaces this card with a new
            // fragment that takes the next event, then tops up the queue.
            case 1031:
                // 忽略、扩散给好友成功
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                        System.out.println("用户没登录");
                    } else {
                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.push_up_in,
                                            R.anim.push_up_out)
                                    .replace(R.id.rl_fragment_page,
                                            new MainPagerOne()).commit();
                            getData();

                        } catch (Exception e) {
                        }
                    }
                }
                break;
            // Reply to the avatar or nickname request in onClick. The body is only checked for
            // refusal markers; on success the other user's space opens with this card's user id,
            // not with data from the reply.
            case 1016:
                // 获取他人空间信息成功
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                        System.out.println("用户没登录");
                    } else if (msg.obj.toString().contains("USER_NOT_EXISTS")) {
                        ToastUtils.show(
                                getActivity(),
                                getResources().getString(
                                        R.string.user_not_exists));
                        System.out.println("用户不存在");
                    } else if (msg.obj.toString().contains("BLACK_YOU")) {
                        ToastUtils.show(getActivity(), getResources()
                                .getString(R.string.blacklist_not_visit));
                    } else {
                        Intent intent = new Intent(getActivity(),
                                OthersInterspaceActivity.class);
                        intent.putExtra("uId", event.getUserId());
                        getActivity().startActivity(intent);
                    }
                }
                break;
            // Reply to the detail request from a memo or photo tap. As with 1016, the body only
            // decides whether the detail screen opens, and the screen receives just the event id.
            case 1026:
                // 获取事件详情成功
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                        System.out.println("用户没登录");
                    } else if (msg.obj.toString().contains("EVENT_NOT_EXIST")) {
                        ToastUtils.show(getActivity(), getActivity()
                                .getResources().getString(
                                        R.string.event_not_exists));
                    } else if (msg.obj.toString().contains("BLACK_YOURSELF")) {
                        ToastUtils.show(getActivity(), getActivity()
                                .getResources().getString(
                                        R.string.blacklist_not_visit));
                    } else if (msg.obj.toString().contains("SERVER_NOT_WORK")) {
                        ToastUtils.show(getActivity(), "服务器异常");
                    } else {
                        try {
                            Intent intent = new Intent(getActivity(),
                                    EventDetialActivity.class);
                            intent.putExtra("eventId", event.getEventId());
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Returns no view when the queue is null or empty, leaving the fragment blank. Otherwise it
     * takes and removes the head event, then calls initWidget before initData, because initData
     * writes into the widgets that initWidget looks up. bitmapUtils must also exist before
     * initData, which uses it for the avatar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (MainActivity.events == null || MainActivity.events.size() == 0) {
            return null;
        } else {
            this.event = MainActivity.events.get(0);
            MainActivity.events.remove(0);
            view = inflater.inflate(R.layout.fragment_mian_one, null);
            initWidget();
            bitmapUtils = new BitmapUtils(getActivity());
            initData();
        }
        return view;
    }

    /**
     * 初始化控件和监听事件
     * 
     */
    private void initWidget() {
        // 初始化控件
        mainLayout = (LinearLayout) view.findViewById(R.id.prl_mian);
        scrollView = (CustomScrollView) view.findViewById(R.id.sv_main);
        topLayout = (RelativeLayout) view.findViewById(R.id.rl_top_layout);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom_layout);
        images = (ViewPager) view.findViewById(R.id.vp_fmo_page);
        contentLayout = (RelativeLayout) view
                .findViewById(R.id.rl_fmo_content_container);
        ignore = (TextView) view.findViewById(R.id.tv_top_ignore);
        like = (TextView) view.findViewById(R.id.tv_bottom_like);
        picture = (CircleImageView) view.findViewById(R.id.civ_fmo_picture);
        // The avatar, nickname and memo route their taps to this fragment's onClick.
        picture.setOnClickListener(this);
        nickName = (TextView) view.findViewById(R.id.tv_fmo_nickname);
        nickName.setOnClickListener(this);
        releaseTime = (TextView) view.findViewById(R.id.tv_fmo_time);
        memo = (TextView) view.findViewById(R.id.tv_fmo_memo);
        memo.setOnClickListener(this);
        point = (LinearLayout) view.findViewById(R.id.ll_fmo_point);
        reviewCount = (TextView) view
                .findViewById(R.id.tv_fmo_reviewmessagecount);
        viewCount = (TextView) view.findViewById(R.id.tv_fmo_viewcount);
        city = (TextView) view.findViewById(R.id.tv_fmo_city);

        // 获取屏幕高度和宽度
        screenHeight = OtherUtils.getHeightInPx(getActivity())
                - OtherUtils.getStatusBarHeight(getActivity());
        screenWidth = OtherUtils.getWidthInPx(getActivity());

        // Runs after both screen sizes are known, since every size it sets derives from them.
        calculateHeight();
    }

    /**
     * 102 dp matches three 34 dp bands: the top strip, the pager's top margin and the bottom
     * strip. The height that remains is split three quarters to the photos and one quarter to the
     * content block. Example: 1200 px usable with 102 dp at 204 px leaves 996; 996 / 4 = 249, so
     * the pager gets 747 and the content 249. Dividing before multiplying drops any remainder of
     * the quarter.
     */
    private void calculateHeight() {
        // 上部布局高度
        mainLayout.setMinimumHeight(screenHeight);
        topLayout.setMinimumHeight(OtherUtils.dip2px(getActivity(), 34));
        bottomLayout.setMinimumHeight(OtherUtils.dip2px(getActivity(), 34));
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                screenWidth, (screenHeight - OtherUtils.dip2px(getActivity(),
                        102)) / 4 * 3);
        imageParams.setMargins(0, OtherUtils.dip2px(getActivity(), 34), 0, 0);
        images.setLayoutParams(imageParams);
        // 下部布局容器和布局高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                screenWidth, (screenHeight - OtherUtils.dip2px(getActivity(),
                        102)) / 4);
        contentLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
                screenWidth, OtherUtils.dip2px(getActivity(), 34));
        // The bottom strip starts at its 34 dp minimum; onScroll and the touch listener resize it
        // later.
        bottomLayout.setLayoutParams(bottomLayoutParams);

        // Uses the full screen height, status bar included. Screens under 1280 px get 5 dp above
        // and below the dots, taller ones 10 dp.
        if (OtherUtils.getHeightInPx(getActivity()) < 1280) {
            LinearLayout.LayoutParams pointParams = (LinearLayout.LayoutParams) point
                    .getLayoutParams();
            pointParams.setMargins(0, OtherUtils.dip2px(getActivity(), 5), 0,
                    OtherUtils.dip2px(getActivity(), 5));
            point.setLayoutParams(pointParams);
        } else {
            LinearLayout.LayoutParams pointParams = (LinearLayout.LayoutParams) point
                    .getLayoutParams();
            pointParams.setMargins(0, OtherUtils.dip2px(getActivity(), 10), 0,
                    OtherUtils.dip2px(getActivity(), 10));
            point.setLayoutParams(pointParams);
        }
    }

    /**
     * 填充数据和页面监听手势
     * 
     */
    private void initData() {
        // 照片显示
        images.setAdapter(new HomeImageAdapter());
        // Page changes drive the memo text and the dot highlight through onPageSelected.
        images.setOnPageChangeListener(this);

        // 当不止一张照片时，显示底下的小圆点,设置小圆点
        if (this.event.getEventUrls().size() != 1) {
            points = new ImageView[this.event.getEventUrls().size()];
            for (int i = 0; i < points.length; i++) {
                imageView = new ImageView(getActivity());
                imageView.setLayoutParams(new LayoutParams(OtherUtils.dip2px(
                        getActivity(), 14), OtherUtils
                        .dip2px(getActivity(), 8)));
                imageView.setScaleType(ScaleType.CENTER_INSIDE);
                points[i] = imageView;
                // Page 0 is the pager's starting page, so its dot starts selected.
                if (i == 0) {
                    points[i].setBackgroundResource(R.drawable.page_point_selected);
                } else {
                    points[i]
                            .setBackgroundResource(R.drawable.page_point_unselected);
                }
                point.addView(points[i]);
            }
        }

        // 备忘显示
        memo.setText(this.event.getMemos().get(0));

        // 头像、昵称、时间显示
        bitmapUtils
                .display(picture,
                        this.event.getAvatar()
                                + ImageSize.getHeadPortraitSize(getActivity()));
        // Memos are indexed like the photos, here and in onPageSelected, so the event needs at
        // least one memo per photo.
        nickName.setText(this.event.getNickname());
        // If the creation time can't be formatted, the time text is simply left unset.
        try {
            releaseTime.setText(DateUtil.getTime(this.event.getCreateTime(),
                    getActivity()));
        } catch (Exception e) {
        }

        // 评论次数、浏览次数、城市
        reviewCount.setText(String.format(getActivity().getResources()
                .getString(R.string.textview_space), this.event
                .getReviewCount()));
        viewCount.setText(String.format(getActivity().getResources().getString(
                R.string.textview_space), this.event.getViewCount()));
        city.setText(String.format(
                getActivity().getResources().getString(R.string.textview_space),
                this.event.getCity()));

        // 给ScrollView手势监听注册
        gesture = new GestureDetector(getActivity(), this);
        // The detector is created just above because the listener forwards every touch to it.
        scrollView.setOnTouchListener(listener);
    }

    /**
     * Tops up the queue only when fewer than four events remain, asking for the first ten from
     * offset 0. The reply is merged by handler case 1029, and nothing is fetched while four or
     * more remain.
     */
    private void getData() {
        if (MainActivity.events.size() < 4) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("offset", "0");
            map.put("limit", "10");
            BaseHttp.httpGet(handler, 1029, map,
                    HttpURL.PUSH_EVENT_LIST, getActivity(), false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    /**
     * Shows the memo that belongs to the new page, marks its dot selected and marks every other
     * dot unselected.
     */
    @Override
    public void onPageSelected(int position) {

        memo.setText(this.event.getMemos().get(position));
        for (int i = 0; i < points.length; i++) {
            points[position].setBackgroundResource(R.drawable.page_point_selected);
            if (position != i) {
                points[i].setBackgroundResource(R.drawable.page_point_unselected);
            }
        }
    }

    /**
     * A tap on your own avatar or name opens your own space directly. Anyone else's needs a server
     * check first, and handler case 1016 decides whether that space opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.civ_fmo_picture:
        case R.id.tv_fmo_nickname:
            if (UserInfo.initUser.getUid().equals(this.event.getUserId())) {
                Intent intent = new Intent(getActivity(),
                        UserInterspaceActivity.class);
                getActivity().startActivity(intent);
            } else {
                NetworkRequest.otherInterspace(handler, this.event.getUserId(),
                        "0", "0", this.getActivity());
            }
            break;
        // The detail screen opens only after handler case 1026 accepts the reply.
        case R.id.tv_fmo_memo:
            NetworkRequest.eventDetail(handler, this.event.getEventId(),
                    getActivity(), false, "0");
        default:
            break;
        }
    }

    /**
     * Returning false leaves the press to the scroll view itself.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        System.out.println("按下触发");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        System.out.println("按下未移动未松开触发");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        System.out.println("轻击触发");
        return false;
    }

    /**
     * e1 is the press that began the gesture and e2 the current move, so their Y difference is the
     * total drag so far, not the step since the last call. The first 100 px in either direction
     * are a dead zone.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        System.out.println("滑动触发");
        if (null != e1 && null != e2) {
            System.out.println("onScroll");
            // A positive difference means the finger moved down, since screen Y grows downward.
            if (e2.getY() - e1.getY() > 0) {
                if (e2.getY() - e1.getY() > 100) {
                    // Only one strip is stretched at a time, so a bottom strip left stretched by
                    // an earlier upward drag is reset first.
                    if (bottomLayout.getHeight() != OtherUtils.dip2px(
                            getActivity(), 34)) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                screenWidth, OtherUtils.dip2px(getActivity(),
                                        34));
                        bottomLayout.setLayoutParams(layoutParams);
                        like.setText(R.string.like);
                    }
                    // The top strip grows by the drag beyond the dead zone. Example: a 250 px
                    // downward drag sets the height to 34 dp plus 150 px.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            screenWidth, (int) (OtherUtils.dip2px(
                                    getActivity(), 34) + (e2.getY() - e1.getY() - 100)));
                    topLayout.setLayoutParams(layoutParams);
                    // getHeight reports the last laid-out height, not the one just requested, so
                    // the label follows the strip one layout behind. Above 200 px the label
                    // switches to forbid_diffuse, which the touch listener acts on at release.
                    if (topLayout.getHeight() > 200) {
                        ignore.setText(R.string.forbid_diffuse);
                    } else {
                        ignore.setText(R.string.ignore);
                    }
                }
            } else {
                if (Math.abs(e2.getY() - e1.getY()) > 100) {
                    if (topLayout.getHeight() != OtherUtils.dip2px(
                            getActivity(), 34)) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                screenWidth, OtherUtils.dip2px(getActivity(),
                                        34));
                        topLayout.setLayoutParams(layoutParams);
                        ignore.setText(R.string.ignore);
                    }
                    // Example: a 300 px upward drag gives a difference of -300; adding 100 gives
                    // -200, whose absolute value makes the height 34 dp plus 200 px.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            screenWidth,
                            (int) (OtherUtils.dip2px(getActivity(), 34) + Math
                                    .abs(e2.getY() - e1.getY() + 100)));
                    bottomLayout.setLayoutParams(layoutParams);
                    // Above 200 px measured height the bottom label switches to diffuse_friend,
                    // which arms the spread path in the touch listener.
                    if (bottomLayout.getHeight() > 200) {
                        like.setText(R.string.diffuse_friend);
                    } else {
                        like.setText(R.string.like);
                    }
                    // Keeps the growing bottom strip in view while the content above it is pushed
                    // up.
                    LayoutUtil.scrollToBottom(scrollView, mainLayout);
                }
            }
        }
        // Returning true consumes a drag past the dead zone; a smaller one is left to the scroll view.
        return null != e1 && null != e2 && Math.abs(e2.getY() - e1.getY()) > 100;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        System.out.println("长按屏幕触发");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        System.out.println("拖动触发");
        // Flings are not used; only onScroll reacts to drags.
        return false;
    }

    /**
     * One page per photo URL of the current event. The constructor sets the fragment's inflater
     * field, which instantiateItem relies on.
     */
    class HomeImageAdapter extends PagerAdapter {

        public HomeImageAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return MainPagerOne.this.event.getEventUrls().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates one image page, loads its URL through ImageCache and inserts it into the pager.
         * A tap asks for the event's detail, handled by case 1026, and the shared touch listener
         * lets drags that start on a photo still stretch the strips.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.image_pager, view,
                    false);
            // imagePager is a fragment field that is overwritten for each page created, so it
            // holds only the latest page's image.
            imagePager = (ImageView) imageLayout
                    .findViewById(R.id.iv_ip_iamge);
            ImageCache
                    .getImageLoader()
                    .displayImage(
                            MainPagerOne.this.event.getEventUrls().get(position),
                            imagePager, ImageCache.getDisplayImageOptions());
            imagePager.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkRequest.eventDetail(handler,
                            MainPagerOne.this.event.getEventId(),
                            getActivity(), false, "0");
                }
            });
            imagePager.setOnTouchListener(listener);
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * No pager state is kept; pages are rebuilt from the event each time the fragment builds
         * its view.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    /**
     * imageView is scratch space for the dot loop in initData, and imagePager for the adapter's
     * pages.
     */
    private ImageView imageView, imagePager;
    // 引导页
    private Dialog guide;

    /**
     * isFirstIn defaults to true, so the guide returns on every resume until the guide image
     * clears the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 只有第一次安装使用
        SharedPreferences preference = getActivity().getSharedPreferences(
                "first_pref", Context.MODE_PRIVATE);
        boolean isFirstIn = preference.getBoolean("isFirstIn", true);
        // A guide still showing from an earlier resume is not shown twice.
        if (isFirstIn && (guide == null || !guide.isShowing())) {
            dialogShow();
        }
    }

    /**
     * 使用引导页
     * 
     */
    private void dialogShow() {
        // The dialog is stored in guide so onResume can tell whether it is already showing.
        final Dialog dialog = new Dialog(getActivity(),
                R.style.Dialog_FullScreen);
        guide = dialog;
        dialog.setContentView(R.layout.introduce_dialog);
        // Dismissing by a touch outside does not clear the flag, so the guide appears again on the
        // next resume.
        dialog.setCanceledOnTouchOutside(true);

        ImageView goExperience = (ImageView) dialog
                .findViewById(R.id.iv_id_image);
        goExperience.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this tap stores isFirstIn as false; commit writes it synchronously before
                // the handler returns.
                dialog.cancel();
                SharedPreferences preference = getActivity()
                        .getSharedPreferences("first_pref",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putBoolean("isFirstIn", false);
                editor.commit();
            }
        });
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // The guide dialog fills the whole window.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p); // 设置生效
        dialog.show();
    }
}
