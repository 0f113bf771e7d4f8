/*
 * Shows one event's detail screen and its comment thread. onCreate builds the title bar, lays out
 * the header and asks the server for the event named by the "eventId" extra. The handler receives
 * every server reply, parses the detail JSON into eventDetial and only then calls init, which
 * fills the header and the comment list. Tapping a comment either offers to delete it or makes its
 * author the reply target, and the send button posts the text. Drafts are kept per reply target in
 * content by the TextWatcher callback. Most callbacks read eventDetial, so they expect the detail
 * response to have arrived first.
 */
package com.meltatia.bomm.event.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.DateUtil;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.util.OtherUtils;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.common.widgets.CircleImageView;
import com.meltatia.bomm.event.adapter.CommentAdapter;
import com.meltatia.bomm.event.adapter.ImageAdapter;
import com.meltatia.bomm.event.pojo.Comment;
import com.meltatia.bomm.event.pojo.EventDetial;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;
import com.meltatia.bomm.user.ui.activity.UserInterspaceActivity;
import com.meltatia.bomm.user.util.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the image pager's page listener, which swaps the memo and the dots, as the comment box's
 * TextWatcher, which caches drafts, and as the click listener for the author's avatar and
 * nickname.
 */
public class EventDetialActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TextWatcher ,View.OnClickListener {

	private ViewPager pageIamges;
	private CircleImageView headPortrait;
	private TextView nickName;
	private TextView releaseTime;
	private TextView memo;
	/**
	 * One dot per event image, created in init only when the image count is not 1.
	 */
	private ImageView[] points;
	private LinearLayout point;
	private TextView reviewCount;
	private TextView viewCount;
	private TextView city;
	private ImageView imageView;
	/**
	 * Header inflated once and added to the comment list, so list positions are one more than
	 * review indexes.
	 */
	private View head;
	private int screenHeight;
	private int screenWidth;
	/**
	 * The same list object returned by eventDetial.getReviews() and handed to the adapter; the
	 * reload branch refills it in place.
	 */
	private ArrayList<Comment> comments;
	/**
	 * Review index of the comment tapped last, read by the delete result branch 1027.
	 */
	private int position;
	private Dialog dialog;
	private Comment comment;
	private CommentAdapter commentAdapter;
	private ImageAdapter imageAdapter;
	private EventDetial eventDetial;
	private InputMethodManager imm;
	private BitmapUtils bitmapUtils;
	/**
	 * Draft text keyed by reply-target uid, written on every text change and read back when a
	 * comment is tapped.
	 */
	private HashMap<String , String> content;
	/**
	 * Sent as review_type: "RW" for a plain comment, "RY" once another user's comment has been
	 * tapped.
	 */
	private String commentType="RW";
	/**
	 * Sent as to_uid; set to the publisher's uid when the detail loads and replaced by a
	 * commenter's uid on tap.
	 */
	private String replyUid;
	private String eventId;
	
	@ViewInject(R.id.lv_red_comment)
	private ListView commentList;
	@ViewInject(R.id.civ_red_login_portrait)
	private CircleImageView loginHeadPortrait;
	@ViewInject(R.id.btn_red_send)
	private Button send;
	@ViewInject(R.id.et_red_message)
	private EditText message;//评论编辑框

	/**
	 * 发送评论
	 */
	@OnClick(R.id.btn_red_send)
	public void comment(View view){
		// Blank text is ignored; the server's answer arrives on the handler as 1028.
		if(!TextUtils.isEmpty(message.getText())){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("event_id", eventId);
			map.put("to_uid", replyUid);
			map.put("content", message.getText().toString());
			map.put("review_type", commentType);
			BaseHttp.httpPost(handler, 1028, map, HttpURL.PUBLISH_EVENT_REPLY, EventDetialActivity.this, true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first because requestWindowFeature must come before setContentView, and the
		// injection below needs that content view.
		initTitleBar();
		
		try {
			// Fills the @ViewInject fields and binds the @OnClick send handler; any exception is
			// swallowed.
			ViewUtils.inject(this);//注入控件
		} catch (Exception e) {
		}
		// Aims to centre the edit box vertically in a 44dp bar: margin = (bar height − box height)
		// / 2.
		// Before layout the box has no height yet, so its natural height is measured.
		message.measure(0, 0);
		// Example at density 2: 44dp is 88px; with a measured height of 40px the margin is (88 -
		// 40) / 2 = 24px above and below.
		int padding=(OtherUtils.dip2px(EventDetialActivity.this, 44)-message.getMeasuredHeight())/2;
		RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams) message.getLayoutParams();
		rlp.setMargins(0, padding, 0, padding);
		message.setLayoutParams(rlp);
		
		// Must be set before initHead, because calculateHeight reads screenHeight and screenWidth.
		screenHeight=OtherUtils.getHeightInPx(this)-OtherUtils.getStatusBarHeight(this);
		screenWidth=OtherUtils.getWidthInPx(this);
		initHead();
		content= new HashMap<String, String>();
		bitmapUtils=new BitmapUtils(this);
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Called last, because the response leads to init, which needs bitmapUtils, imm and
		// content to exist.
		getData();
	}
	private void initTitleBar() {
		// Android requires the custom-title feature to be requested before the content view is
		// set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_release_event_detial);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,	R.layout.event_detial_titlebar);
		((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((RelativeLayout)findViewById(R.id.rl_more)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (eventDetial == null) { // 详情还没加载或突发不存在
					return;
				}
				// A new dialog is built on every tap, showing either delete or report depending on
				// who published the event.
				final Dialog more=new Dialog(EventDetialActivity.this, R.style.GenderDialogStyle);
				more.setContentView(R.layout.share);
				more.setCanceledOnTouchOutside(true);
				more.findViewById(R.id.v_cancle).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						more.cancel();
						
					}
				});
				if(UserInfo.initUser.getUid().equals(eventDetial.getUid())){//如果是自己发布的突发 显示删除按钮
					RelativeLayout delete= (RelativeLayout) more.findViewById(R.id.rl_delete);
					delete.setVisibility(View.VISIBLE);
					delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							more.cancel();
							// The event-deletion result is handled by the handler branch 1036,
							// which closes this screen.
							NetworkRequest.deleteEvent(handler, EventDetialActivity.this, eventId);
						}
					});
				}else{//显示举报按钮
					RelativeLayout report= (RelativeLayout) more.findViewById(R.id.rl_report);
					report.setVisibility(View.VISIBLE);
					report.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							more.cancel();
							Intent intent=new Intent(EventDetialActivity.this , ReportListActivity.class);
							intent.putExtra("event_id", eventId);
							intent.putExtra("reportType", "event");
							startActivity(intent);
						}
					});
				}
				// Widens the dialog window to the full screen width before showing it.
				WindowManager.LayoutParams lp = more.getWindow().getAttributes();  
			    lp.width =WindowManager.LayoutParams.MATCH_PARENT ;
			    more.getWindow().setAttributes(lp);
				more.show();
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(IsHint.reportEvent){
			IsHint.reportEvent=false;//设置静态变量 保证只提示一次
			ToastUtils.show(this, getResources().getString(R.string.report_success));
		}
	}
	/**
	 * 初始化头部控件
	 */
	private void initHead() {
		// Inflated without a parent; init attaches it to the comment list as a header.
		head= LayoutInflater.from(this).inflate(R.layout.event_detial_head, null);
		pageIamges= (ViewPager) head.findViewById(R.id.vp_edh_page);
		headPortrait= (CircleImageView) head.findViewById(R.id.civ_edh_picture);
		headPortrait.setOnClickListener(this);
		nickName= (TextView) head.findViewById(R.id.tv_edh_nickname);
		nickName.setOnClickListener(this);
		
		releaseTime= (TextView) head.findViewById(R.id.tv_edh_time);
		memo= (TextView) head.findViewById(R.id.tv_edh_memo);
		point= (LinearLayout) head.findViewById(R.id.ll_edh_point);
		
		reviewCount= (TextView) head.findViewById(R.id.tv_edh_reviewmessagecount);
		viewCount= (TextView) head.findViewById(R.id.tv_edh_viewcount);
		city= (TextView) head.findViewById(R.id.tv_edh_city);
		
		calculateHeight();
	}
	
	/**
	 *计算viewpager的宽度和高度
	 */
	private void calculateHeight() {
		// Height is (screenHeight - 102dp) / 4 * 3 with integer division first; e.g. 1800px minus
		// 306px gives 1494, / 4 = 373, * 3 = 1119px.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(screenWidth,(screenHeight-OtherUtils.dip2px(this, 102))/4*3);
		lp.setMargins(0, 0, 0, OtherUtils.dip2px(this, 10));
		pageIamges.setLayoutParams(lp);
	}
	
	/**
	 * 获取网络数据
	 */
	private void getData() {
		// The launching intent must carry "eventId"; it is also used later for posting, reloading
		// and reporting.
		eventId = getIntent().getExtras().getString("eventId");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", "0");
		// Offset 0 and limit 1000 fetch up to 1000 reviews in this single request.
		map.put("limit", "1000");
		BaseHttp.httpGet(handler, 1026, map, "/v1/event/"+ eventId + "/detail",EventDetialActivity.this, true);
	}

	/**
	 * 数据初始化
	 */
	private void init() {
		if(eventDetial!=null){
			// Aliases the review list, so removing a review from eventDetial also changes
			// comments.
			comments=eventDetial.getReviews();
			// The watcher is attached only after the detail loads, so text typed earlier is not
			// cached.
			message.addTextChangedListener(this);
			bitmapUtils.display(headPortrait, eventDetial.getAvatar()+ImageSize.getHeadPortraitSize(this));
			nickName.setText(eventDetial.getNickname());
			// Memos run parallel to eventUrls; the first memo matches the first page, and
			// onPageSelected swaps it by page index.
			memo.setText(eventDetial.getMemos().get(0));
			reviewCount.setText(String.format(getResources().getString(R.string.textview_space), eventDetial.getReviewCount()));
			viewCount.setText(String.format(getResources().getString(R.string.textview_space), eventDetial.getViewCount()));
			city.setText(String.format(getResources().getString(R.string.textview_space), eventDetial.getCity()));
			bitmapUtils.display(loginHeadPortrait, UserInfo.initUser.getAvatar()+ImageSize.getHeadPortraitSize(this));
			releaseTime.setText(DateUtil.getTime(eventDetial.getPublishTime(),EventDetialActivity.this));//谁谁谁，发表于多久之前
			imageAdapter=new ImageAdapter(eventDetial.getEventUrls(),this);
			pageIamges.setAdapter(imageAdapter);
			pageIamges.setOnPageChangeListener(this);
			// With exactly one image no dots are made and points stays unset.
			if(eventDetial.getEventUrls().size()!=1){
				//设置viewpager下面的点
				points=new ImageView[eventDetial.getEventUrls().size()];
				for (int i = 0; i < points.length; i++) {
					imageView= new ImageView(this);
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(OtherUtils.dip2px(this, 14),OtherUtils.dip2px(this,8)));
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					points[i]= imageView;
					if(i==0){
						points[i].setBackgroundResource(R.drawable.page_point_selected);
					}else{
						points[i].setBackgroundResource(R.drawable.page_point_unselected);
					}
					point.addView(points[i]);
				}
			}
			commentAdapter=new CommentAdapter(EventDetialActivity.this, comments, R.layout.list_item_comment);
			// The header is added before setAdapter, the order older ListView versions require.
			commentList.addHeaderView(head);
			commentList.setAdapter(commentAdapter);
			commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
					// Position 0 is the header; e.g. tapping position 3 selects review index 2.
					if (position < 1) {//点击的是头部，不是评论
						return;
					}
					EventDetialActivity.this.position=position-1;
					System.out.println("position"+position);
					System.out.println(eventDetial.getReviews());
					comment = eventDetial.getReviews().get(position-1);//（对象为空）注意处理！
					// Tapping one's own comment offers deletion; anyone else's comment makes its
					// author the reply target.
					if (comment.getUid().equals( UserInfo.initUser.getUid())) {//点击自己的评论需要删除
						message.setHint(getResources().getString(R.string.comment_hint));
						dialog = new Dialog(EventDetialActivity.this,R.style.GenderDialogStyle);
						dialog.setContentView(R.layout.delete_comment);
						dialog.setCanceledOnTouchOutside(true);
						Button delete = (Button) dialog.findViewById(R.id.btn_delete);
						Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
						delete.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View view) {
								dialog.cancel();
								// The result comes back as 1027 and removes the review at the
								// stored position.
								BaseHttp.httpPost(handler, 1027, null, "/v1/review/"+ comment.getReviewId()+ "/delete",EventDetialActivity.this, true);
							}
						});
						cancel.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View view) {
								dialog.cancel();
							}
						});
						dialog.show();
					}else{ //回复别人的评论 
						replyUid=comment.getUid();//设置回复的用户id
						// A reply ("RY") from now on: the box below shows this user's draft, and a
						// successful reload resets the type to "RW".
						commentType="RY";
						message.setHint(String.format(getResources().getString(R.string.reply_others),comment.getNickname(),""));
						// Toggles the soft keyboard so the user can type the reply.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
					// Restores the tapped author's draft with the cursor at the end, or registers
					// an empty draft and clears the box; setText fires onTextChanged, which stores
					// the text under the current replyUid.
					if(content!=null){
						if(content.containsKey(comment.getUid())){
							message.setText(content.get(comment.getUid()));//设置评论的缓存内容
							message.setSelection(message.getText().length());//让EditText的光标放在文字最后
						}else{
							content.put(comment.getUid(), "");
							message.setText(null);
						}
					}
					
				}
			});
		}
	}

	/**
	 * Every server reply lands here keyed by msg.what; msg.obj is the response body, and error
	 * codes are detected by substring match before any parsing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Gson gson = new Gson();
			switch (msg.what) {
			case 1026:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");//判断有没有登录
						
					} else if (msg.obj.toString().contains("EVENT_NOT_EXIST")) {//突发不存在
						ToastUtils.show(EventDetialActivity.this, getResources().getString(R.string.event_not_exists));
					} else if (msg.obj.toString().contains("BLACK_YOURSELF")) {
						ToastUtils.show(EventDetialActivity.this, getResources().getString(R.string.blacklist_not_visit));
					} else {
						// The first successful detail load sets eventDetial, which the click and
						// page callbacks depend on.
						eventDetial = gson.fromJson(msg.obj.toString(),EventDetial.class);
						replyUid=eventDetial.getUid();//设置默认的回复uid为突发发布者的uid
						init();
					}
				}
				break;
			case 1028:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
						if (msg.obj.toString().contains("USER_NOT_EXIST")) {
							ToastUtils.show(EventDetialActivity.this, getResources().getString(R.string.user_not_exists));
							System.out.println("用户不存在");
						}else{
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("offset", "0");
							map.put("limit", "1000");
							// Reloads under code 1034 instead of 1026, so the list is refreshed in
							// place and init does not run again and re-add the header.
							BaseHttp.httpGet(handler, 1034, map,"/v1/event/" + eventId + "/detail",EventDetialActivity.this, false);
							// Hides the keyboard using the window token of the focused view, then
							// resets the box.
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
							message.setHint(getResources().getString(R.string.comment_hint));//设置评论框默认文本
							message.setText(null);//将评论内容设为空
						}
				}
				break;
			case 1027:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if (msg.obj.toString().contains("REVIEW_CONTENT_NOT_EXIST")) {
						ToastUtils.show(EventDetialActivity.this, getResources().getString(R.string.comment_not_exists));
						System.out.println("评论不存在");
					} else if (msg.obj.toString().contains("REVIEW_CONTENT_NOT_YOURS")) {
						ToastUtils.show(EventDetialActivity.this, getResources().getString(R.string.comment_not_yours));
						System.out.println("评论不是自己的");
					} else {
						// The shown count minus one: the stored count is not changed, and reloads
						// after posting show their own count.
						reviewCount.setText(String.format(getResources().getString(R.string.textview_space),(Integer.parseInt(reviewCount.getText().toString()) - 1)));
						// Removes the review from eventDetial's list, which comments also points
						// to, then redraws.
						eventDetial.getReviews().remove(position);//移除当前评论
						commentAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1034:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");
					} else {
						// Only the count and reviews are taken from the reload; eventDetial and
						// the rest of the header stay as first loaded.
						EventDetial reloaded = gson.fromJson(msg.obj.toString(),EventDetial.class);
						reviewCount.setText(String.format(getResources().getString(R.string.textview_space),reloaded.getReviewCount()));
						// Cleared and refilled rather than replaced, keeping the same list object
						// that was handed to the adapter.
						comments.clear();
						comments.addAll(reloaded.getReviews());
						commentType="RW";//回复每一个都会清空message 所以初始化回复标识commentType
						replyUid=eventDetial.getUid();//回复标识初始化
						// All drafts are dropped after a successful post.
						content.clear();//清空内容缓存
						commentAdapter.notifyDataSetChanged();
						// Scrolls to the last row, where the new comment is expected.
						commentList.setSelection(commentList.getCount() - 1);// 滚动到最后一项
					}
				}
				break;
			case 1036:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");
					} else if(msg.obj.toString().contains("EVENT_NOT_EXIST")){
						ToastUtils.show(EventDetialActivity.this, getResources().getString(R.string.event_not_exists));
					}else{
						// Sets a static flag on IsHint for other screens to read, then closes this
						// one through the app manager.
						IsHint.deleteEvent=true;
						appManager.finishActivity(EventDetialActivity.class);
					}
				}
				break;
			case 1016:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if (msg.obj.toString().contains("USER_NOT_LOGIN")) {
						System.out.println("用户没登录");
					} else if (msg.obj.toString().contains("USER_NOT_EXISTS")) {
						ToastUtils.show(EventDetialActivity.this, getResources().getString(R.string.user_not_exists));
						System.out.println("用户不存在");
					} else if(msg.obj.toString().contains("BLACK_YOU")){
						ToastUtils.show(EventDetialActivity.this, getResources().getString(R.string.blacklist_not_visit));
					}else{
						// Opens the other user's space only when the 1016 reply carries none of
						// the error markers.
						Intent intent = new Intent(EventDetialActivity.this,OthersInterspaceActivity.class);
						intent.putExtra("uId", eventDetial.getUid());
						startActivity(intent);
					}
				}
				break;
			}
		};
	};

	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// The memo for the selected page comes from the same index as that page's image.
		memo.setText(eventDetial.getMemos().get(position));
		// Marks the selected dot and resets every other one; e.g. with 3 images and position 1,
		// dots 0 and 2 become unselected.
		for (int i = 0; i < points.length; i++) {
			points[position].setBackgroundResource(R.drawable.page_point_selected);
			if (position != i) {
				points[i].setBackgroundResource(R.drawable.page_point_unselected);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each change stores the whole current text under the current reply target, including
		// changes made by setText.
		content.put(replyUid,String.valueOf(s));//设置要回复用户的评论 HashMap中有这个用户的id，就更改他的value 没有就将这个用户id作为key值添加
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.civ_edh_picture:
		case R.id.tv_edh_nickname:
			// The publisher's own avatar opens the user's own space; for anyone else a request is
			// sent first, and its 1016 reply decides whether their space opens.
			if (UserInfo.initUser.getUid().equals(eventDetial.getUid())) {// 如果是自己 跳转个人空间
				Intent intent = new Intent(this,UserInterspaceActivity.class);
				startActivity(intent);
			}else{//其他人
				NetworkRequest.otherInterspace(handler, eventDetial.getUid(),"0", "0",EventDetialActivity.this);
			}
			break;
		}
	}

}
