/*
 * Binds each Comment to a list row: avatar, nickname, a relative time and the comment text. "RW"
 * comments show plain text, while "RY" comments show the replied-to nickname as a clickable span.
 * Tapping the avatar, the nickname or that span opens the user's own interspace directly when the
 * uid matches the logged-in user. Otherwise the tap stores the target uid in uId and calls
 * NetworkRequest.otherInterspace with the shared handler. The handler reads the reply for code
 * 1016 and opens OthersInterspaceActivity with the uId stored at that moment, so the most recent
 * tap decides which user is opened.
 */
package com.meltatia.bomm.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.adapter.CommonAdapter;
import com.meltatia.bomm.common.adapter.ViewHolder;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.DateUtil;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.event.pojo.Comment;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;
import com.meltatia.bomm.user.ui.activity.UserInterspaceActivity;
import com.meltatia.bomm.user.util.UserInfo;

import java.util.ArrayList;

/**
 * 评论列表
 *
 */
public class CommentAdapter extends CommonAdapter<Comment> {

	private BitmapUtils bitmapUtils;
	public CommentAdapter(Context context, ArrayList<Comment> datas,
			int layoutId) {
		super(context, datas, layoutId);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void convert(ViewHolder holder, final Comment t) {
		// The avatar URL gets a size suffix for the current device appended before loading.
		bitmapUtils.display(holder.getView(R.id.civ_lic_head_portrait), t.getAvatar()+ImageSize.getHeadPortraitSize(mContext));
		holder.setText(R.id.tv_lic_nick_name, t.getNickname());
		holder.setText(R.id.tv_lic_time, DateUtil.getTime(t.getReviewTime(), mContext));
		if("RW".equals(t.getReviewType())){
			holder.setText(R.id.tv_lic_reply, t.getReviewContent());
			TextView tvReply= (TextView) holder.getView(R.id.tv_lic_reply);
			// Clears link handling that a reused row view may still carry from an earlier "RY"
			// comment, so plain text does not react as a link.
			tvReply.setMovementMethod(null);
		}else if("RY".equals(t.getReviewType())){
			SpannableString spannableString = new SpannableString(String.format(mContext.getResources().getString(R.string.reply_others), t.getReplyNickname(), t.getReviewContent()));
			// The span starts at offset 2 and covers the nickname length plus one character. For a
			// 4-character nickname it spans [2, 7).
			spannableString.setSpan(new NoLineClickSpan(t.getReplyUid()), 2, t.getReplyNickname().length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.setText(R.id.tv_lic_reply, spannableString);
			TextView tvReply= (TextView) holder.getView(R.id.tv_lic_reply);
			// Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
			tvReply.setMovementMethod(LinkMovementMethod.getInstance());
		}
		holder.setOnClickListener(R.id.civ_lic_head_portrait, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No request is needed for the logged-in user's own profile. Any other uid first
				// goes through a server check.
				if(UserInfo.initUser.getUid().equals(t.getUid())){
					Intent intent = new Intent(mContext,UserInterspaceActivity.class);
					mContext.startActivity(intent);
				}else{
					// Stored in the field because the handler runs later and receives only the
					// response, not the uid.
					uId = t.getUid();
					NetworkRequest.otherInterspace(handler, uId, "0", "0", mContext);
				}
			}
		});
		holder.setOnClickListener(R.id.tv_lic_nick_name, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserInfo.initUser.getUid().equals(t.getUid())){
					Intent intent = new Intent(mContext,UserInterspaceActivity.class);
					mContext.startActivity(intent);
				}else{
					uId = t.getUid();
					NetworkRequest.otherInterspace(handler, uId, "0", "0", mContext);
				}
			}
		});
	}
	private String uId;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so
	 * handleMessage runs there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1016:
				// An empty response does nothing. Markers are checked in order: USER_NOT_LOGIN
				// only logs, while USER_NOT_EXISTS and BLACK_YOU show a toast.
				if(!TextUtils.isEmpty(msg.obj.toString())){
					if(msg.obj.toString().contains("USER_NOT_LOGIN")){
						System.out.println("用户没登录");
					}else if(msg.obj.toString().contains("USER_NOT_EXISTS")){
						ToastUtils.show(mContext, mContext.getResources().getString(R.string.user_not_exists));
						System.out.println("用户不存在");
					}else if(msg.obj.toString().contains("BLACK_YOU")){
						ToastUtils.show(mContext, mContext.getResources().getString(R.string.blacklist_not_visit));
					}else{
						// Any other non-empty response counts as success and opens the other
						// user's interspace.
						Intent intent = new Intent(mContext, OthersInterspaceActivity.class);
						intent.putExtra("uId", uId);
						mContext.startActivity(intent);
					}
				}
				break;
			}
		};	};
	/**
	 * Link style for the replied-to nickname. Clicking it follows the same own-versus-other rule
	 * as the avatar and nickname taps.
	 */
	private class NoLineClickSpan extends ClickableSpan{ 
        String replayUserId;
        
        public NoLineClickSpan(String replayUserId){
            this.replayUserId = replayUserId;
        } 
        @Override 
        public void updateDrawState(TextPaint ds) {  
            ds.setColor(mContext.getResources().getColor(R.color.option_list));//设置文件颜色  
            ds.setUnderlineText(false);//去除下划线
        }
		@Override
		public void onClick(View widget) {
			if (replayUserId.equals(UserInfo.initUser.getUid())) {
				Intent intent = new Intent(mContext,
						UserInterspaceActivity.class);
				mContext.startActivity(intent);
			} else {
				// Sets uId for the handler, as the avatar and nickname listeners do.
				uId = replayUserId;
				NetworkRequest.otherInterspace(handler, replayUserId, "0",
						"0", mContext);
			}
		}  
    }

}
