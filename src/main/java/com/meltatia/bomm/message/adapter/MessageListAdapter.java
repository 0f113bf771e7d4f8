/*
 * Binds each CommentMessage to a list row showing avatar, nickname, message text, formatted time
 * and the first event image. Tapping the avatar or the nickname opens the user's own space when
 * the row's uid equals UserInfo.initUser's uid; otherwise it first asks the server about that
 * other user. That reply returns to this adapter's handler as code 1016, which opens the other
 * user's space only when no error marker is found. The uid of the last tapped row is kept in the
 * uId field so the handler can pass it on.
 */
package com.meltatia.bomm.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.adapter.CommonAdapter;
import com.meltatia.bomm.common.adapter.ViewHolder;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.DateUtil;
import com.meltatia.bomm.common.util.ImageCache;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.message.pojo.CommentMessage;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;
import com.meltatia.bomm.user.ui.activity.UserInterspaceActivity;
import com.meltatia.bomm.user.util.UserInfo;

import java.util.ArrayList;

public class MessageListAdapter extends CommonAdapter<CommentMessage>{
	private BitmapUtils bitmapUtils;
	/**
	 * Set by the click listeners and read by the handler; a second tap before the first reply
	 * arrives replaces it, so the screen opens for the later uid.
	 */
	private String uId;
	public MessageListAdapter(Context context,
			ArrayList<CommentMessage> datas, int layoutId) {
		super(context, datas, layoutId);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void convert(ViewHolder holder,final CommentMessage t){
		// The image URL is the avatar address with the size suffix from ImageSize appended.
		bitmapUtils.display(
				holder.getView(R.id.civ_iml_head_portrait),
				t.getAvatar() + ImageSize.getHeadPortraitSize(mContext));
		holder.setText(R.id.tv_iml_nickname,
				t.getNickname());
		// t is final, so each listener keeps the message of the row it was bound for, even when
		// the row view is reused.
		holder.setOnClickListener(R.id.civ_iml_head_portrait, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				uId = t.getUid();
				if(uId.equals(UserInfo.initUser.getUid())){
					Intent intent = new Intent(mContext, UserInterspaceActivity.class);
					mContext.startActivity(intent);
				}else{
					NetworkRequest.otherInterspace(handler, uId, "0",
							"0", mContext);
				}
			}
			
		});
		
		holder.setOnClickListener(R.id.tv_iml_nickname, new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				uId = t.getUid();
				if(uId.equals(UserInfo.initUser.getUid())){
					Intent intent = new Intent(mContext, UserInterspaceActivity.class);
					mContext.startActivity(intent);
				}else{
					NetworkRequest.otherInterspace(handler, uId, "0",
							"0", mContext);
				}
			}
		});
		
		holder.setOnClickListener(R.id.iv_iml_url, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		
		holder.setText(R.id.tv_iml_message,
				t.getContent());
		holder.setText(R.id.tv_iml_time,
				DateUtil.getTime(t.getCreateTime(),mContext));
		// Only the first entry of getEventUrl is shown; an empty list throws
		// IndexOutOfBoundsException here.
		ImageCache.getImageLoader()
		.displayImage(
				t.getEventUrl().get(0) + ImageSize.getComment(mContext),
				(ImageView) holder.getView(R.id.iv_iml_url),
				ImageCache.getDisplayImageOptions());
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1016:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");
						return;
					}
					// Markers are matched as substrings, USER_NOT_EXISTS before BLACK_YOU; a body
					// with neither counts as success.
					if(msg.obj.toString().contains("USER_NOT_EXISTS")){
						ToastUtils.show(mContext,mContext.getResources().getString(R.string.user_not_exists));
						System.out.println("用户不存在");
					}else if(msg.obj.toString().contains("BLACK_YOU")){
						ToastUtils.show(mContext, mContext.getResources().getString(R.string.blacklist_not_visit));
					}else{
						Intent intent = new Intent(mContext, OthersInterspaceActivity.class);
						// Passes the uId field, which holds the uid of the last tapped row.
						intent.putExtra("uId", uId);
						mContext.startActivity(intent);
					}
				}
				break;
			}
		}
	};
}
