/*
 * Shows each blacklisted user as a row with avatar and nickname, and drops the row once the server
 * accepts a removal. A click stores the user's id and sends deleteBlacklist with a one-off
 * handler. That handler records the row in removed and passes the message to the shared handler.
 * On what 1025 the shared handler takes the row out of mDatas and redraws, unless the reply is
 * empty or contains USER_NOT_LOGIN.
 */
package com.meltatia.bomm.releation.adapter;

import android.content.Context;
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
import com.meltatia.bomm.releation.pojo.BlackListInfo;

import java.util.ArrayList;

/**
 * 黑名单adapter
 */
public class BlacklistAdapter extends CommonAdapter<BlackListInfo>{
	private BitmapUtils bitmapUtils;
	private String blacklistId;
	// 回复所属的那一行
	private BlackListInfo removed;
	public BlacklistAdapter(Context context, ArrayList<BlackListInfo> datas,
			int layoutId) {
		super(context, datas, layoutId);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void convert(final ViewHolder holder, final BlackListInfo t) {
		
		// The image address is the stored avatar URL with the size suffix from ImageSize appended
		// for this context.
		bitmapUtils.display(holder.getView(R.id.ctv_lib_head_portrait), t.getBlackAvatar()+ImageSize.getHeadPortraitSize(mContext));
		
		//昵称
		holder.setText(R.id.tv_lib_nick_name, t.getBlackName());
		
		//由黑名单中移除
		holder.setOnClickListener(R.id.btn_lib_clear_blacklist, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click's reply comes to a handler of its own, which hands it on with this
				// row, so two removals under way each take their own row off.
				blacklistId = t.getBlackId();
				NetworkRequest.deleteBlacklist(new Handler() {
					public void handleMessage(Message msg) {
						removed = t;
						handler.handleMessage(msg);
					}
				}, blacklistId, mContext);
			}
		});
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1025:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if(msg.obj.toString().contains("USER_NOT_LOGIN")){
						System.out.println("用户没登录");
					}else {
						// Only a non-empty reply without USER_NOT_LOGIN reaches this. removed was
						// set just before, inside the same handleMessage call, so it is the row
						// that was clicked.
						mDatas.remove(removed);
						notifyDataSetChanged();
					}
				}
				
				break;

			}
		}
	};

}
