/*
 * Plays the splash GIF once. Meanwhile, for a returning user with saved credentials, it gets a
 * location, logs in and prefetches the home event list. The animation listener and the handler
 * replies run independently: isWaiting stays true while replies are pending and
 * isAnimationCompleted turns true when the GIF ends, and whichever finishes last navigates. A
 * first launch goes to the guidance screen, a successful login to MainActivity with the prefetched
 * data, and anything else to phone login. The request chain is MSG_2 -> accountLogin -> MSG_18
 * reply -> request 1029 -> 1029 reply.
 */
package com.meltatia.bomm.user.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HandlerCommand;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.common.util.MapUtil;
import com.meltatia.bomm.event.activity.MainActivity;
import com.meltatia.bomm.event.pojo.HomePage;
import com.meltatia.bomm.user.model.User;
import com.meltatia.bomm.user.util.UserInfo;

import java.io.IOException;
import java.util.HashMap;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 欢迎页面<br/>
 * 
 * 
 */
public class WelcomeActivity extends BaseActivity {

    // 用户帐号
    private String account;
    // 用户密码
    private String password;
    // 是否首次进入
    private boolean isFirstIn;
    // 是否登录成功
    private boolean isLoginSuccess;
    // 是否还在等登录和首页数据的回复
    private boolean isWaiting;
    // 动画是否已播完
    private boolean isAnimationCompleted;
    // 动画资源
    private GifDrawable drawable;

    /**
     * Reply of request 1029, passed to MainActivity as an extra; it stays null if that reply was
     * empty or said the user was not logged in.
     */
    private HomePage homeData;
    // 闪屏动画
    @ViewInject(R.id.giv_welcome)
    private GifImageView welImage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 资源文件绑定
        setContentView(R.layout.activity_welcome);
        // 注入
        ViewUtils.inject(this);
        // 判断是否首次进入
        isFirstIn = isFirstIn();
        // Only returning users with saved credentials start the location and login chain;
        // otherwise isWaiting stays false and the end of the animation navigates directly.
        if (!isFirstIn) {
            // 是否有帐号登录
            if (isAccountLogin()) {
                // Set before any request so the animation listener leaves navigation to the last
                // reply.
                isWaiting = true;
                // 获取地图坐标
                getLatAndLon();
            }
        }
        // 获取欢迎动画
        try {
            drawable = new GifDrawable(getResources(), R.drawable.welcome);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 设置动画只播一次
        drawable.setLoopCount(1);
        // 动画停止之后
        drawable.addAnimationListener(new AnimationListener() {

            // While replies are pending this only records completion. Otherwise, with no saved
            // account isLoginSuccess is still false, so a returning user without credentials goes
            // to phone login.
            public void onAnimationCompleted() {
                // TODO 需要判断是否有网络

                isAnimationCompleted = true;
                // 回复还没到时，由最后一个回复跳转
                if (isWaiting) {
                    return;
                }
                if (isFirstIn) {
                    goGuidanceActivity();
                } else {
                    if (isLoginSuccess) {
                        goMainActivity();
                    } else {
                        goShortcutLoginActivity();
                    }
                }
            }
        });
        // 设置动画厚实
        welImage.setImageDrawable(drawable);
    }

    /**
     * 判断是否是首次进入
     * 
     * @return
     */
    private boolean isFirstIn() {
        // 利用SharedPreferences读取软件第一次登陆的状态
        // SharedPreferences第一个参数指定所得的xml文件名字
        SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        // "isFirstIn"存放用户是否是第一次登录,第二个参数默认值
        return preferences.getBoolean("isFirstIn", true);
    }

    /**
     * 判断是否有用户帐号登录
     * 
     * @return
     */
    private boolean isAccountLogin() {
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        account = preferences.getString("account", "");
        password = preferences.getString("password", "");
        // A login counts as saved if either value is non-empty, e.g. account "abc" with an empty
        // password returns true.
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            return false;
        }
        return true;
    }

    /**
     * 获取地图坐标
     */
    private void getLatAndLon() {
        // MapUtil gets this handler, and the handler's MSG_2 case starts the login with whatever
        // coordinates MapUtil holds at that moment.
        MapUtil.start(WelcomeActivity.this, handler);
    }

    /**
     * 欢迎动画播完未登录<br/>
     * 跳转到快捷登录页
     */
    private void goShortcutLoginActivity() {
        // Each navigation finishes this activity after starting the next, so Back from the next
        // screen does not return to the splash.
        Intent intent = new Intent(this, PhoneLoginActivity.class);
        startActivity(intent);
        // 淡入淡出
        overridePendingTransition(R.anim.fade, R.anim.hold);
        // 结束
        finish();
    }

    /**
     * 欢迎动画播完登录过<br/>
     * 跳转到主页
     */
    private void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("homeData", homeData);
        startActivity(intent);
        // 淡入淡出
        overridePendingTransition(R.anim.fade, R.anim.hold);
        // 结束
        finish();
    }

    /**
     * 欢迎动画之后<br/>
     *  跳转到引导页<br/>
     */
    private void goGuidanceActivity() {
        Intent intent = new Intent(this, GuidanceActivity.class);
        startActivity(intent);
        // 淡入淡出
        overridePendingTransition(R.anim.fade, R.anim.hold);
        // 结束
        finish();
    }

    /**
     * 回调方法
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // MSG_18 is the login reply, MSG_2 starts the login, and 1029 is the home list reply;
            // msg.obj is read as raw text.
            Gson gson = new Gson();
            // 用户信息
            switch (msg.what) {
            case HandlerCommand.MSG_18:
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    if (msg.obj.toString().contains("USER_NOT_EXIST")) {
                        // 帐号不存在
                        System.out.println("用户不存在");
                    } else {
                        // 解析帐号登录信息
                        UserInfo.initUser = gson.fromJson(msg.obj.toString(), User.class);
                        // The parsed user is stored in the shared UserInfo.initUser, which other
                        // screens read.
                        MobclickAgent.onProfileSignIn(UserInfo.initUser.getUid());
                        isLoginSuccess = true;

                        HashMap<String, String> maps = new HashMap<String, String>();
                        maps.put("offset", "0");
                        maps.put("limit", "10");
                        // On success the first ten home events are requested, and break leaves
                        // isWaiting true so the 1029 reply does the navigation.
                        BaseHttp.httpGet(handler, 1029, maps, HttpURL.PUSH_EVENT_LIST, WelcomeActivity.this, false);
                        break;
                    }
                }
                // 登录失败
                isWaiting = false;
                // Reached for an empty reply or USER_NOT_EXIST; if the GIF has not ended yet, the
                // animation listener routes to phone login because isLoginSuccess is false.
                if (isAnimationCompleted) {
                    goShortcutLoginActivity();
                }
                break;
            case HandlerCommand.MSG_2:
                accountLogin();
                break;
            case 1029:
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
                        // 用户没登录
                        System.out.println("用户没登录");
                    } else {
                        homeData = gson.fromJson(msg.obj.toString(), HomePage.class);
                    }
                }
                // Goes to MainActivity whether or not homeData parsed, since login had already
                // succeeded.
                isWaiting = false;
                if (isAnimationCompleted) {
                    goMainActivity();
                }
                break;
            }
        }
    };

    /**
     * 重写返回键<br/>
     * 欢迎动画播放途中无需返回
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 帐号登陆
     */
    private void accountLogin() {

        HashMap<String, String> map = new HashMap<String, String>();

        // 帐号密码
        map.put("account", account);
        map.put("password", password);

        // Both coordinates being exactly 0.0 is taken as no fix, and "#" is then sent for both lat
        // and lon.
        if (MapUtil.latitude == 0.0 && MapUtil.longitude == 0.0) {
            // 如果获取不到用户经纬度，就发送一个默认值给服务器#
            map.put("lat", "#");
            map.put("lon", "#");
        } else {
            map.put("lat", String.valueOf(MapUtil.latitude));
            map.put("lon", String.valueOf(MapUtil.longitude));
        }
        // 关闭地图定位
        MapUtil.destroy();

        // Location is stopped before posting, so it is used once per launch; the reply returns to
        // the handler as MSG_18.
        BaseHttp.httpPost(handler, HandlerCommand.MSG_18, map, HttpURL.ACCOUNT_LOGIN, WelcomeActivity.this, false);
    }
}
