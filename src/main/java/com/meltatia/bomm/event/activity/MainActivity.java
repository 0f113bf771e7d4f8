/*
 * Hosts the home screen: it obtains the first page of events, either from the starting intent or
 * by request, stores them in the static events list and adds MainPagerOne. It also runs the photo
 * release as a chain of handler messages. onResume, or a location answer, asks for upload tokens
 * for releases.size() images. Case 1011 joins the keys and memos and starts the image upload, 1313
 * drives the progress bar, and 1314 posts the event and empties the pending lists. The same
 * handler takes the version check sent from onCreate, and onRestart merges fresh events into the
 * shared list.
 */
package com.meltatia.bomm.event.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.PhotoPickerActivity;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.HandlerCommand;
import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.pojo.AppInfo;
import com.meltatia.bomm.common.util.AppUtil;
import com.meltatia.bomm.common.util.MapUtil;
import com.meltatia.bomm.common.util.OtherUtils;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.common.util.UploadUtil;
import com.meltatia.bomm.event.fragment.MainPagerOne;
import com.meltatia.bomm.event.pojo.Certificate;
import com.meltatia.bomm.event.pojo.HomeEvent;
import com.meltatia.bomm.event.pojo.HomePage;
import com.meltatia.bomm.event.pojo.Release;
import com.meltatia.bomm.user.ui.activity.UserInterspaceActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;//上传图片进度
	@ViewInject(R.id.ib_interspace)
	private ImageButton interspace;//进入空间按钮
	@ViewInject(R.id.ib_release)
	private ImageButton release;//发布事件按钮
	@ViewInject(R.id.v_new_message)
	private TextView redPoint;//空间-新消息红点
	private HomePage homeData;//首页加载的数据
	/**
	 * Static, so it outlives this instance; it is assigned in init() and grown in case 1033, and
	 * it stays null until the first page has arrived, which onRestart checks before merging.
	 */
	public static ArrayList<HomeEvent> events;
	/**
	 * Pending selection to release; this class only reads and clears it. It is cleared after case
	 * 1314 and after a failed location answer, and its size sets both the token request count and
	 * the progress maximum.
	 */
	public static ArrayList<Release> releases = new ArrayList<Release>();
	private ArrayList<Certificate> certificates;
	/**
	 * Filled together with eventMemo in case 1011 and read only in case 1314, once the upload
	 * started in 1011 reports success.
	 */
	StringBuilder eventKey;//服务器返回的图片key
	StringBuilder eventMemo;//图片描述
	private AppInfo appInfo;
	/**
	 * 进入空间
	 */
	@OnClick(R.id.ib_interspace)
	public void goInterspace(View view) {
		startActivity(new Intent(this, UserInterspaceActivity.class));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// IsHint.deleteEvent is a one-shot flag: the toast appears once and the flag is reset so
		// later restarts stay silent.
		if (IsHint.deleteEvent) {
			ToastUtils.show(this, getResources().getString(R.string.delete_event_success));
			IsHint.deleteEvent = false;
		}
		// Reloads the first 10 events on every return to this screen; the result is merged into
		// the current list in case 1033. Before init() there is no list yet: the first page is
		// still on its way (case 1029).
		if (events == null) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", "0");
		map.put("limit", "10");
		BaseHttp.httpGet(handler, 1033, map, HttpURL.PUSH_EVENT_LIST,		this, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// IsHint.release is cleared before anything else, so a second onResume cannot start a
		// second upload of the same selection.
		if(IsHint.release){
			IsHint.release = false;
			// A coordinate of 0 counts as no location fix yet; in that case the location is
			// requested and the upload continues from case HandlerCommand.MSG_2.
			if(MapUtil.latitude!=0&&MapUtil.longitude!=0){
				progressBar.setVisibility(View.VISIBLE);
				UploadUtil.isRelease = true;
				// Each image is worth 100 progress units, so two images give a maximum of 200, the
				// same total case 1313 treats as done.
				progressBar.setMax(releases.size()*100);
				NetworkRequest.getReleaseToken(handler, releases.size(), this);
			}else{
				MapUtil.start(this, handler);//获取坐标
			}
		}
	}
	/**
	 * 发布事件
	 */
	@OnClick(R.id.ib_release)
	public void goIssue(View view) { 
		Intent intent = new Intent(this,PhotoPickerActivity.class);
		intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, true);//是否调用相机
		intent.putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, PhotoPickerActivity.MODE_MULTI);
		intent.putExtra(PhotoPickerActivity.EXTRA_MAX_MUN, PhotoPickerActivity.DEFAULT_NUM);
		startActivity(intent);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			// Each case matches the request code passed to BaseHttp or NetworkRequest, and most
			// cases do nothing when the body contains USER_NOT_LOGIN.
			Gson gson = new Gson();
			switch (msg.what) {
			case 1033://获取事件列表和广告
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if((msg.obj.toString()).contains("USER_NOT_LOGIN")){ 
						System.out.println("用户没登录");
					}else{
						HomePage home = gson.fromJson(msg.obj.toString(), HomePage.class);// 用户空间数据
						ArrayList<HomeEvent> homeEvents = home.getEvents();
						// position is the index of the first event whose show order is "O"; events
						// before it go to the front of the list and the rest to the end. For [A,
						// B, O1, C], A and B are inserted at index 0 and O1, C are appended; with
						// no "O" at all, position stays 0 and everything is appended.
						int position = 0 ;
						for(int i = 0 ; i < homeEvents.size() ; i ++){
							if("O".equals(homeEvents.get(i).getShowOrder())){
								position = i ;
								break;
							}
						}
						events.addAll(0,homeEvents.subList(0, position));
						events.addAll(homeEvents.subList(position, homeEvents.size()));
					}
				}
				break;
			case 1011://获取图片凭证
				System.out.println("MSG_11" + msg.obj);
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if((msg.obj.toString()).contains("USER_NOT_LOGIN")){ 
						System.out.println("用户没登录");
					}else{
						certificates = gson.fromJson(msg.obj.toString(), new TypeToken<ArrayList<Certificate>>(){}.getType());
						eventKey = new StringBuilder();
						eventMemo = new StringBuilder();
						// Keys and memos are joined with "|" and no trailing separator, and an
						// empty memo becomes a single space so each slot holds something.
						// Certificates k1, k2 with memos "hi" and "" give eventKey "k1|k2" and
						// eventMemo "hi| ". Memos are read from releases by the same index, so
						// releases needs at least as many entries as certificates.
						for (int i = 0; i < certificates.size(); i++) {
							if(i==certificates.size()-1){
								eventKey.append(certificates.get(i).getKey());
								if(TextUtils.isEmpty(releases.get(i).getRelease())){
									eventMemo.append(" ");
								}else{
									eventMemo.append(releases.get(i).getRelease()) ;
								}
							}else{
								eventKey.append(certificates.get(i).getKey()+"|");
								if(TextUtils.isEmpty(releases.get(i).getRelease())){
									eventMemo.append(" ");
								}else{
									eventMemo.append(releases.get(i).getRelease()) ;
								}
								eventMemo.append("|");
							}
						}
						UploadUtil.uploadImage(handler,releases,certificates);//上传图片
					}
				}
				break;
			case 1314://上传图片成功
				// Posts the event with the joined keys and memos, the image count and the current
				// coordinates, then stops location and empties the pending selection so the next
				// pick starts fresh.
				NetworkRequest.release(handler, MainActivity.this, eventKey.toString(),eventMemo.toString(),"P",String.valueOf(certificates.size()),String.valueOf(MapUtil.latitude), String.valueOf(MapUtil.longitude));
				MapUtil.destroy();//关闭定位
				certificates.clear();
				releases.clear();
				PhotoPickerActivity.mSelectList.clear();
				break;
			case 1313://上传图片进度
				// The payload is a number in the same units as the bar maximum; when it reaches
				// certificates.size() times 100, the bar is hidden and reset and
				// UploadUtil.isRelease is lowered.
				int progress = Integer.parseInt(msg.obj.toString());
				progressBar.setProgress(progress);
				 if(progress==(certificates.size())*100){//100表示完成
					 progressBar.setVisibility(View.GONE);
					 progressBar.setProgress(0);
					 UploadUtil.isRelease = false;
				 }
				break;
			case 1012://发布事件
				System.out.println("MSG_12" + msg.obj);
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if((msg.obj.toString()).contains("USER_NOT_LOGIN")){ 
						System.out.println("用户没登录");
					}else{
						ToastUtils.show(MainActivity.this, "发布成功");
					}
				}
				break;
			case 1029://获取用户数据与空间信息
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if((msg.obj.toString()).contains("USER_NOT_LOGIN")){ 
						System.out.println("用户没登录");
					}else{
						// The first page arrives here only through getHomeData(); init() then sets
						// events and adds the fragment.
						homeData = gson.fromJson(msg.obj.toString(), HomePage.class);// 用户空间数据
						init();
					}
				}
				break;
			case HandlerCommand.MSG_2://经纬度返回
				// Same start-up as in onResume, now with the freshly obtained location; without a
				// fix the pending selection is discarded. Location stops at the first answer, or every
				// later fix would start the upload again.
				MapUtil.destroy();
				if(MapUtil.latitude!=0&&MapUtil.longitude!=0){
					progressBar.setVisibility(View.VISIBLE);
					UploadUtil.isRelease = true;
					progressBar.setMax(releases.size()*100);
					NetworkRequest.getReleaseToken(handler, releases.size(), MainActivity.this);
				}else{
					releases.clear();
					UploadUtil.isRelease = false;
					PhotoPickerActivity.mSelectList.clear();
					ToastUtils.show(MainActivity.this, "发布失败");
				}
				break;
			case 1041:
				// 下载新版本
				if(!TextUtils.isEmpty(msg.obj.toString())){
					if((msg.obj.toString()).contains("APP_PLATFORM_NOT_EXIST")){
					}else{
						appInfo = gson.fromJson(msg.obj.toString(),AppInfo.class);
						String appVersionName = String.valueOf(AppUtil.getVersionName(MainActivity.this));// 客户端版本
						// Any difference from the installed version name triggers a dialog,
						// whether the server version is newer or not. Force "T" gives a dialog
						// that cannot be dismissed, "F" an optional one, and any other value shows
						// nothing.
						if (!appInfo.getVersion().equals(appVersionName)) {// 版本不一致
							if ("T".equals(appInfo.getForce())) {// 强制更新
								DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode,
							                KeyEvent event) {
										// Consumes the first back-key event so the forced dialog
										// stays on screen; repeated key events are passed on.
										if (keyCode == KeyEvent.KEYCODE_BACK
												&& event.getRepeatCount() == 0) {
											return true;
										}else{
											return false;
										}
									}
								};
								// The button gets its own listener: the dialog's would dismiss it.
								new AlertDialog.Builder(MainActivity.this)
										.setCancelable(false)
										.setOnKeyListener(keylistener)
										.setTitle(
												appInfo.getName())
										.setMessage(appInfo.getMemo())
										.setPositiveButton(R.string.affirm, null).show()
										.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent();
														intent.setAction(Intent.ACTION_VIEW);
														Uri content_url = Uri
																.parse("https://api.example/app"
																		+ MessageFormat.format(
																				HttpURL.DOWNLOAD_APP,
																				appInfo.getId()));
														intent.setData(content_url);
														startActivity(intent);
													}
												});
							} else if ("F".equals(appInfo.getForce())) {// 非强制更新
								new AlertDialog.Builder(MainActivity.this)
										.setCancelable(false)
										.setTitle(appInfo.getName())
										.setMessage(appInfo.getMemo())
										.setPositiveButton(
												R.string.affirm,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent intent = new Intent();
														intent.setAction(Intent.ACTION_VIEW);
														Uri content_url = Uri
																.parse("https://api.example/app"
																		+ MessageFormat.format(
																				HttpURL.DOWNLOAD_APP,
																				appInfo.getId()));
														intent.setData(content_url);
														startActivity(intent);
													}
												})
										.setNegativeButton(
												R.string.cancel,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The version check is sent first; its reply is handled as message 1041.
		NetworkRequest.versionUpgrade(handler, this); // 软件升级
		// Views must be injected before initWidgets(), which sets layout parameters on these
		// fields.
		ViewUtils.inject(this);
		initWidgets();
		// Any exception, such as missing extras or no homeData entry, falls back to fetching the
		// first page; an exception thrown inside init() also lands there.
		try {
			/* 用户空间获取 */
			homeData = (HomePage) getIntent().getExtras().getSerializable("homeData");
			init();
		} catch (Exception e) {
			getHomeData();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		events = homeData.getEvents();
		// 初始化Fragment
		getSupportFragmentManager().beginTransaction().add(R.id.rl_fragment_page, new MainPagerOne()).commit();
	}

	/**
	 * 空间数据
	 */
	private void getHomeData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", "0");
		map.put("limit", "10");
		// Same offset 0, limit 10 query as onRestart, but under code 1029, so the reply goes to
		// init() instead of being merged; the last argument is true here and false there.
		BaseHttp.httpGet(handler, 1029, map,
				HttpURL.PUSH_EVENT_LIST, this, true);
	}

	/**
	 * 初始化控件位置
	 */
	private void initWidgets() {
		// Both buttons are 44dp squares pinned to the top corners, with a 13dp top margin and an
		// 8dp side margin.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(OtherUtils.dip2px(this, 44), // 用户空间
				OtherUtils.dip2px(this, 44));
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		param.setMargins(OtherUtils.dip2px(this, 8), OtherUtils.dip2px(this, 13),
				0, 0);
		interspace.setLayoutParams(param);

		param = new RelativeLayout.LayoutParams(OtherUtils.dip2px(this, 44), // 发布事件
				OtherUtils.dip2px(this, 44));
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		param.setMargins(0, OtherUtils.dip2px(this, 13),
				OtherUtils.dip2px(this, 8), 0);
		release.setLayoutParams(param);

		param = new RelativeLayout.LayoutParams(OtherUtils.dip2px(this, 15), // 空间-新消息红点
				OtherUtils.dip2px(this, 15));
		// The dot has no alignment rules, so it is placed by margins from the top left. The space
		// button spans 8 to 52dp, so the 15dp dot at 42dp covers its right edge from 42 to 57dp,
		// 3dp below the button's top.
		param.setMargins(OtherUtils.dip2px(this, 42),
				OtherUtils.dip2px(this, 16), 0, 0);
		redPoint.setLayoutParams(param);
	}

	@Override
	public void onBackPressed() {
		// Back opens the launcher without calling super, so the back key does not finish this
		// activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
}
