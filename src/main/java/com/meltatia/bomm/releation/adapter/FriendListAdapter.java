/*
 * Shows the friend list grouped by letter, with avatar and nickname, and opens a friend's profile
 * on tap. Each row compares its letter with its neighbours in mDatas to decide whether to show the
 * letter header and the divider, so groups only form when the list is sorted by letter. A tap
 * stores the friend id in a shared field and sends otherInterspace. On a plain 1016 reply the
 * shared handler opens OthersInterspaceActivity; for the listed errors it shows a toast instead.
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
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.releation.pojo.FriendInfo;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;

import java.util.ArrayList;

/**
 * 好友列表adapater
 */
public class FriendListAdapter extends CommonAdapter<FriendInfo> {
	private BitmapUtils bitmapUtils;
	private String friendId;
	
	public FriendListAdapter(Context context, ArrayList<FriendInfo> datas,
			int layoutId) {
		super(context, datas, layoutId);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void convert(ViewHolder holder, final FriendInfo t) {
		// 头像
		bitmapUtils
				.display(holder
						.getView(R.id.civ_ifl_head_por), t.getFriendAvatar()
						+ ImageSize.getHeadPortraitSize(mContext));

		// 昵称
		holder.setText(R.id.tv_ifi_nickname, t.getFriendName());

		//字母分组标记
		if (holder.getPosition() != 0) {
			// The header shows only on the first row of a run: for letters A, A, B it shows at
			// positions 0 and 2.
			if (t.getLetter().equals(
					mDatas.get(holder.getPosition() - 1).getLetter())) {// 与上一条的Letter相同
				holder.setVisible(R.id.tv_ifl_letter, false);
			} else {// 与上一条的Letter不同
				holder.setVisible(R.id.tv_ifl_letter, true);
			}
		} else {
			holder.setVisible(R.id.tv_ifl_letter, true);
		}

		holder.setText(R.id.tv_ifl_letter, t.getLetter());

		// 设置分隔线
		if (holder.getPosition() != mDatas.size() - 1) {// 中间区域
			// The divider shows only when the next row has the same letter, so for A, A, B only
			// position 0 gets a line. The last row never gets one, which also keeps position + 1
			// inside the list.
			if (t.getLetter().equals(
					mDatas.get(holder.getPosition() + 1).getLetter())) {

				holder.setVisible(R.id.v_ifl_line, true);
			} else {
				holder.setVisible(R.id.v_ifl_line, false);
			}
		} else {// 最后一个item
			holder.setVisible(R.id.v_ifl_line, false);
		}
		
		//列表点击事件
		holder.setOnClickListener(R.id.rl_ifl_item, new View.OnClickListener() {
			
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
				// Empty replies and USER_NOT_LOGIN give no visible result. The profile opens with
				// the friendId of the most recent tap.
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

			default:
				break;
			}
		}
		
	};
}
