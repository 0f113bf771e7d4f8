/*
 * Hub screen for the signed-in user. It shows the nickname, Bomm account and avatar from
 * UserInfo.initUser, and its rows open profile editing, messages, settings, friends and about
 * screens. The profile views are filled in onStart rather than onCreate, so values changed
 * elsewhere, such as in EditDataActivity, show again whenever this screen becomes visible.
 */
package com.meltatia.bomm.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.widgets.CircleImageView;
import com.meltatia.bomm.message.activity.MessageCenterActivity;
import com.meltatia.bomm.releation.activity.FriendListActivity;
import com.meltatia.bomm.user.util.UserInfo;

/**
 * @Description 用户主界面
 */
public class UserCenterActivity extends BaseActivity {
	/** Bitmap工具类 */
	private BitmapUtils bitmapUtils;
	/** 用户头像 */
	@ViewInject(R.id.iv_user_img)
	private CircleImageView userImage;
	/** 用户昵称 */
	@ViewInject(R.id.tv_nick_name)
	private TextView nickName;
	/** Bomm编号 */
	@ViewInject(R.id.tv_bomm_account)
	private TextView bommAccount;
	/** 去个人资料页面 */
	@ViewInject(R.id.rl_edit_user_info)
	private RelativeLayout goEditUserInfo;
	/** 去消息列表 */
	@ViewInject(R.id.rl_message_list)
	private RelativeLayout goMessageList;
	/** 客户端设置 */
	@ViewInject(R.id.rl_set)
	private RelativeLayout goSet;
	/** 我的朋友圈 */
	@ViewInject(R.id.rl_friend_list)
	private RelativeLayout friendList;
	/** 进入关于Bomm页面 */
	@ViewInject(R.id.rl_about_bomm)
	private RelativeLayout goAboutBomm;

	/** 修改用户资料点击事件 */
	@OnClick(R.id.rl_edit_user_info)
	public void goEditUserInfo(View view) {
		Intent intent = new Intent(this, EditDataActivity.class);
		startActivity(intent);
	}

	/** 进入消息列表点击事件 */
	@OnClick(R.id.rl_message_list)
	public void goMessageList(View view) {
		Intent intent = new Intent(this, MessageCenterActivity.class);
		startActivity(intent);
	}

	/** 客户端设置点击事件 */
	@OnClick(R.id.rl_set)
	public void goSet(View view) {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
	}

	/** 我的朋友圈点击事件 */
	@OnClick(R.id.rl_friend_list)
	public void friendList(View view) {
		Intent intent = new Intent(this, FriendListActivity.class);
		startActivity(intent);
	}

	/** 关于Bomm点击事件 */
	@OnClick(R.id.rl_about_bomm)
	public void goAboutBomm(View view) {
		Intent intent = new Intent(this, AboutBommActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar helper sets the content layout, so ViewUtils.inject must run after it for
		// the annotated views to be found.
		CustomTitleBar.getTitleBar(this, R.layout.activity_user_center,
				R.string.user);
		ViewUtils.inject(this);
		// bitmapUtils is created here because onStart, which always runs after onCreate, uses it
		// to load the avatar.
		bitmapUtils = new BitmapUtils(this);
	}

	@Override
	protected void onStart() {
		// UserInfo.initUser must already be set, as it is after a successful phone login. Every
		// field here reads from it.
		nickName.setText(UserInfo.initUser.getNickname());
		bommAccount.setText(String.format(
				getResources().getString(R.string.bomm_number),
				UserInfo.initUser.getBommAccount()));
		// The avatar URL is the stored avatar string with the size suffix from
		// ImageSize.getHeadPortraitSize appended.
		bitmapUtils.display(userImage, UserInfo.initUser.getAvatar()
				+ ImageSize.getHeadPortraitSize(this));
		super.onStart();
	}

}
