/*
 * Lists incoming friend applications with avatar, nickname, message, time and a state button, and
 * lets the user accept pending ones or open an applicant's profile. Rows in state A show the added
 * label and have no button action. Rows in state N show accept; a click sends addFriend through a
 * one-off handler that records the application in apply and forwards the message to the shared
 * handler. The shared handler opens OthersInterspaceActivity on what 1016. On a plain what 1023
 * reply it sets the application to A and redraws. friendId is shared by all rows and is set on
 * each avatar or nickname click before its request is sent.
 */
package com.meltatia.bomm.releation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.adapter.CommonAdapter;
import com.meltatia.bomm.common.adapter.ViewHolder;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.DateUtil;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.releation.pojo.FriendApply;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;

import java.util.ArrayList;

/**
 * 加好友列表adapater
 */
public class FriendApplyListAdapter extends CommonAdapter<FriendApply>{
	private BitmapUtils bitmapUtils;
	/**
	 * Holds the id from the most recent avatar or nickname click; the 1016 branch reads it when it
	 * builds the Intent.
	 */
	private String friendId;
	/**
	 * The application a 1023 reply belongs to; a successful one marks it accepted.
	 */
	private FriendApply apply;
	
	public FriendApplyListAdapter(Context context, ArrayList<FriendApply> datas,
			int layoutId) {
		super(context, datas, layoutId);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void convert(ViewHolder holder, final FriendApply t) {
		//头像
		bitmapUtils.display(holder.getView(R.id.civ_ifal_head_portrait), t.getFriendAvatar()+ImageSize.getHeadPortraitSize(mContext));
		
		//昵称
		holder.setText(R.id.tv_ifal_nickname, t.getFriendName());
		holder.setText(R.id.tv_ifal_message, t.getApplyWord());
		//日期
		holder.setText(R.id.tv_ifal_time, DateUtil.getTime(t.getCreateTime(),mContext));
		
		//处理或接受
		if ("A".equals(t.getState())) {//已处理
			// Writing "A".equals keeps a null state from throwing. A state other than A or N
			// matches neither branch and leaves the button's text, colors and listener as the
			// reused view had them.
			holder.setText(R.id.btn_ifal_state, mContext.getResources().getString(R.string.added));
			holder.setBackgroundColor(R.id.btn_ifal_state, mContext.getResources().getColor(android.R.color.white));
			holder.setTextColor(R.id.btn_ifal_state, mContext.getResources().getColor(R.color.percent_thirty_black));
			// A recycled row may still hold a pending row's listener.
			holder.setOnClickListener(R.id.btn_ifal_state, null);
		} else if ("N".equals(t.getState())) {//未处理
			holder.setText(R.id.btn_ifal_state, mContext.getResources().getString(R.string.accept));
			holder.setBackgroundColor(R.id.btn_ifal_state, mContext.getResources().getColor(android.R.color.black));
			holder.setTextColor(R.id.btn_ifal_state, mContext.getResources().getColor(android.R.color.white));
			holder.setOnClickListener(R.id.btn_ifal_state, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The reply comes to a handler of its own, which hands it on with this
					// application. The request sends t.getFaId(), not the friend id.
					//接受好友申请
					NetworkRequest.addFriend(new Handler() {
						public void handleMessage(Message msg) {
							apply = t;
							handler.handleMessage(msg);
						}
					}, t.getFaId(), mContext);
				}
			});
		}
		//点击头像事件
		holder.setOnClickListener(R.id.civ_ifal_head_portrait, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				friendId = t.getFriendId();
				// The reply comes back to the shared handler as what 1016, which opens the profile
				// for friendId.
				NetworkRequest.otherInterspace(handler, friendId,"0","0", mContext);
			}
		});
		// The nickname sends the same request as the avatar, so either tap follows the same 1016
		// path.
		holder.setOnClickListener(R.id.tv_ifal_nickname, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				friendId = t.getFriendId();
				NetworkRequest.otherInterspace(handler, friendId,"0","0", mContext);
			}
		});
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1016:
				// Markers are checked in order by substring. USER_NOT_LOGIN only logs, while
				// USER_NOT_EXISTS and BLACK_YOU show a toast. Any other non-empty reply opens the
				// profile, and an empty reply does nothing.
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if(msg.obj.toString().contains("USER_NOT_LOGIN")){
						System.out.println("用户没登录");
					}else if (msg.obj.toString().contains("USER_NOT_EXISTS")) {
						ToastUtils.show(mContext, mContext.getResources().getString(R.string.user_not_exists));
						System.out.println("用户不存在");
					}else if (msg.obj.toString().contains("BLACK_YOU")) {
						ToastUtils.show(mContext, mContext.getResources().getString(R.string.blacklist_not_visit));
					}else {
						
						Intent intent = new Intent(mContext, OthersInterspaceActivity.class);
						intent.putExtra("uId", friendId);
						mContext.startActivity(intent);
					}
				}
				break;

			case 1023:
				
				// Each listed error marker shows its toast and leaves the button unchanged. Only a
				// reply with none of them marks the application accepted (state A), and the rebind
				// gives its row the added look.
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if(msg.obj.toString().contains("USER_NOT_LOGIN")){
						System.out.println("用户没登录");
					}else if(msg.obj.toString().contains("FRIEND_APPLY_ALREADY_HANDLE")){
						ToastUtils.show(mContext, mContext.getResources().getString(R.string.added));
					} else if(msg.obj.toString().contains("FRIEND_YOURSELF") || msg.obj.toString().contains("FRIEND_YOURSELF")){
						ToastUtils.show(mContext, mContext.getResources().getString(R.string.friend_yourself));
					}else if(msg.obj.toString().contains("BLACK_YOU")){
						ToastUtils.show(mContext, mContext.getResources().getString(R.string.blacklist_not_visit));
					}else if(msg.obj.toString().contains("BLACK_FRIEND")){
						ToastUtils.show(mContext, mContext.getResources().getString(R.string.add_blacklist_success));
					}else if(msg.obj.toString().contains("FRIEND_ALREADY_EXIST")){
						ToastUtils.show(mContext, mContext.getResources().getString(R.string.added));
					}else {
						//已添加
						apply.setState("A");
						notifyDataSetChanged();
					}
					
				}
				
				break;
			// Message codes other than 1016 and 1023 are ignored.
			default:
				break;
			}
		}
		
	};

}
