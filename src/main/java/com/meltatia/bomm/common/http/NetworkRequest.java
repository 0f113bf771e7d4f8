package com.meltatia.bomm.common.http;

import android.content.Context;
import android.os.Handler;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * 发送网络请求的方法
 */
public class NetworkRequest {
	
	/*****************************login页面********************************/
	/**
	 * 获取验证码
	 * @param context
	 * @param handler
	 * @param phone
	 */
	public static void getVerificationCode(Context context, Handler handler, String phone) {
		//构建请求的参数
		HashMap<String, String> params = new HashMap<String, String>();
		// Request code 100 travels with the handler to BaseHttp, so the handler on this screen
		// must match on the same number. The trailing true is the show-progress flag, as in the
		// isShowProcess overloads.
		params.put("phone", phone);
		//发送异步的请求
		BaseHttp.httpGet(handler, 100, params, HttpURL.GET_VERIFYCODE, context, true);
	}
	
	/**
	 * 手机登录
	 * @param context
	 * @param handler
	 * @param phone
	 * @param verifycode
	 * @param latitude
	 * @param longitude
	 */
	public static void phoneLogin(Context context, Handler handler, String phone, String verifycode,
		String latitude, String longitude) {
		//构建请求的参数
		HashMap<String, String> params = new HashMap<String, String>();
		// HashMap accepts null values, so a missing phone, code or coordinate is passed on to
		// BaseHttp as null rather than failing here. Coordinates go as strings under the keys lat
		// and lon.
		params.put("phone", phone);
		params.put("verifyCode", verifycode);
		params.put("lat", latitude);
		params.put("lon", longitude);
		//请求服务器
		BaseHttp.httpPost(handler, 101, params, HttpURL.PHONE_LOGIN, context, true);
	}
	
	/**
	 * 账号密码登录
	 */
	public static void accountLogin() {
		
	}
	
	/**
	 * qq登录
	 */
	public static void qqLogin() {
		
	}
	
	/**
	 * 微博登录
	 */
	public static void microblogLogin() {
		
	}
	
	/**
	 * 微信登录
	 */
	public static void weChatLogin() {
		
	}
	
	/**
	 * 第三方登录认证
	 */
	public static void thirdPartyLoginAuthentication() {
		
	}
	
	/**
	 * 获取上传头像的token
	 */
	public static void getUploadHeadPortraitToken() {
		
	}
	
	/**
	 * 获取上传背景图的token
	 */
	public static void getUploadBackgroundToken() {
		
	}

	/******************************my页面*******************************/
	/**
	 * 获取我的个人信息
	 */
	public static void getCurrentUserInfo() {
		
	}
	
	/**
	 * 更新昵称
	 */
	public static void updateNickName() {
		
	}
	
	/**
	 * 更新性别
	 */
	public static void updateGender() {
		
	}
	
	/**
	 * 更新生日
	 */
	public static void updateBirthday() {
		
	}
	
	/**
	 * 更新Bomm
	 */
	public static void updateBomm() {
		
	}
	
	/**
	 * 更新签名
	 */
	public static void updateSlogan() {
		
	}
	
	/**
	 * 根据id获取用户信息
	 */
	public static void getUserInfoById() {
		
	}
	
	/**
	 * 获取个人空间
	 */
	public static void getPersonalSpace() {
		
	}
	
	/**
	 * 查看发起的事件，根据时间offset
	 */
	public static void getReleaseEventByOffset() {
		
	}
	
	/**
	 * 获取用户的个人空间
	 */
	public static void getOtherSpace() {
		
	}
	
	/**
	 * 获取用户的事件列表，根据时间offset
	 */
	public static void getOtherSpaceEventByOffset() {
		
	}
	
	/**
	 * 举报用户
	 */
	public static void reportUser() {
		
	}
	
	/**
	 * 获取好友列表，根据时间offset
	 */
	public static void getFriendListByOffset() {
		
	}
	
	/**
	 * 添加好友
	 */
	public static void addFriend() {
		
	}
	
	/**
	 * 申请好友
	 */
	public static void applyAddFriend() {
		
	}
	
	/**
	 * 获取申请好友列表，根据时间offset
	 */
	public static void getApplyFriendListByOffset() {
		
	}
	
	/**
	 * 删除好友
	 */
	public static void deleteFriend() {
		
	}
	
	/**
	 * 加入黑名单
	 */
	public static void addBlacklist() {
		
	}
	
	/**
	 * 从黑名单中删除
	 */
	public static void deleteBlacklist() {
		
	}
	
	/**
	 * 获取黑名单列表，根据时间offset
	 */
	public static void getBlacklistByOffset() {
		
	}
	
	/**
	 * 获取参与的事件列表，根据时间offset
	 */
	public static void getParticipationListByOffset() {
		
	}
	
	/**
	 * 获取消息提示
	 */
	public static void getMessagePrompt() {
		
	}
	
	/*******************************发布事件******************************/
	/**
	 * 获取发布事件的token
	 */
	public static void getReleaseEventToken() {
		
	}
	
	/**
	 * 发布事件
	 */
	public static void releaseEvent() {
		
	}
	
	/*******************************事件相关*******************************/
	/**
	 * 获取事件详情
	 */
	public static void getEventDetail() {
		
	}
	
	/**
	 * 根据时间offset获取事件的评论列表
	 */
	public static void getEventCommentListByOffset() {
		
	}
	
	/**
	 * 为事件或评论发布评论或回复
	 */
	public static void publishEventCommentOrReply() {
		
	}
	
	/**
	 * 删除事件评论或回复
	 */
	public static void deleteEventCommentOrReply() {
		
	}
	
	/**
	 * 浏览事件（滑动到此事件处）
	 */
	public static void browseEvent() {
		
	}
	
	/**
	 * 删除事件
	 */
	public static void deleteEvent() {
		
	}
	
	/**
	 * 传播事件
	 */
	public static void spreadEvent() {
		
	}
	
	/*******************************home页面*******************************/
	/**
	 * 获取首页数据
	 */
	public static void getHomePage() {
		
	}
	
	/*************************其他***************************/
	/**
	 * 举报事件
	 */
	public static void reportEvent() {
		
	}
	
	/**
	 * 版本更新
	 */
	public static void versionUpgrade() {
		
	}
	
	/**
	 * 下载最新版本
	 */
	public static void downloadAPP() {
		
	}
	
	
	
	
	/***************************已经完成的********************************/
	/**
	 * 获取个人空间
	 * @param handler
	 * @param context
	 * @param offset
	 * @param isShowProcess
	 */
	public static void userInterspace(Handler handler, Context context, String offset, boolean isShowProcess) {
		HashMap<String, String> params = new HashMap<String, String>();
		// offset is already a String here; String.valueOf turns a null offset into the text "null"
		// instead of throwing.
		params.put("offset", String.valueOf(offset));
		// Page size is fixed at 10, unlike otherInterspace, which takes limit from the caller.
		params.put("limit", "10");
		BaseHttp.httpGet(handler, 1013, params, HttpURL.USER_INTERSPACE, context, isShowProcess);
	}
	
	/**
	 * 删除事件
	 * @param handler
	 * @param context
	 * @param eventId
	 */
	public static void deleteEvent(Handler handler, Context context, String eventId) {
		// MessageFormat fills the template's first placeholder with eventId; no params are sent,
		// so the id is the only input.
		String url = MessageFormat.format(HttpURL.DELETE_EVENT, eventId);
		BaseHttp.httpPost(handler, 1036, null, url, context, true);
	}
	
	/**
	 * <p> 事件详情</p>  
	 * @param handler
	 * @param eventId
	 * @param context
	 * @param isShowProcess
	 * @param limit  应该返回的评论条数
	 * @return void
	 */
	public static void eventDetail(Handler handler, String eventId, Context context, boolean isShowProcess, String limit) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Offset is always 0, so this loads the event with the first page of comments; limit sets
		// how many comments come back.
		params.put("offset", "0");
		params.put("limit", limit);
		String url = MessageFormat.format(HttpURL.EVENT_DETAIL, eventId);
		BaseHttp.httpGet(handler, 1026, params, url, context, isShowProcess);
	}
	
	/**
	 * 加入黑名单
	 * @param handler
	 * @param userId
	 * @param context
	 */
	public static void addBlacklist(Handler handler, String userId, Context context) {
		// Same pattern as deleteEvent: userId fills the template and the params are null.
		String url = MessageFormat.format(HttpURL.ADD_BLACKLIST, userId);
		BaseHttp.httpPost(handler, 1038, null, url, context, true);
	}
	
	/**
	 * 从黑名单删除
	 * @param handler
	 * @param userId
	 * @param context
	 */
	public static void deleteBlacklist(Handler handler, String userId, Context context) {
		String url = MessageFormat.format(HttpURL.DEL_BLACKLIST, userId);
		BaseHttp.httpPost(handler, 1025, null, url, context, true);
	}
	
	/**
	 * <p> 举报用户</p>  
	 * @param userId,被举报的userId
	 * @param type
	 * @param reason
	 * @return void
	 */
	public static void reportUser(Handler handler, String userId, String type, String reason, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("reason", reason);
		
		String url = MessageFormat.format(HttpURL.REPORT_USER, userId);
		// Reports go out through httpGet with type and reason as params, while the other
		// state-changing calls here use httpPost.
		BaseHttp.httpGet(handler, 1039, params, url, context, true);
	}
	
	/**
	 * <p> 举报事件</p>  
	 * @param eventId
	 * @param type
	 * @param reason
	 * @param context
	 * @return void
	 */
	public static void reportEvent(Handler handler, String eventId, String type, String reason, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("reason", reason);
		
		String url = MessageFormat.format(HttpURL.REPORT_EVENT, eventId);
		BaseHttp.httpGet(handler, 1035, params, url, context, true);
	}
	
	/**
	 * 添加好友
	 * @param handler
	 * @param faId
	 * @param context
	 */
	public static void addFriend(Handler handler, String faId, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The value sent is a friend application id, not a user id.
		params.put("friendApplyId", faId);
		BaseHttp.httpPost(handler, 1023, params, HttpURL.ADD_FRIEND, context, true);
	}
	
	/**
	 * 删除好友
	 * @param handler
	 * @param friendId
	 * @param context
	 * @return void
	 */
	public static void deleteFriend(Handler handler, String friendId, Context context) {
		String url = MessageFormat.format(HttpURL.DEL_FRIEND, friendId);
		BaseHttp.httpPost(handler, 1040, null, url, context, true);
	}
	
	/**
	 * 获取他人的个人空间
	 * @param handler
	 * @param uId 该uId可以是其他人的，也可以是自己的
	 * @param offset 偏移量
	 * @param limit 每页显示的条数
	 * @param context 上下文
	 */
	public static void otherInterspace(Handler handler, String uId, String offset, String limit, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("offset", offset);
		params.put("limit", limit);
		// uId may be the current user's own id; the same call serves both cases.
		String url = MessageFormat.format(HttpURL.GET_OTHER_INTERSPACE, uId);
		BaseHttp.httpGet(handler, 1016, params, url, context, false);
	}
	
	/**
	 * 版本更新
	 * @param handler
	 * @param context
	 */
	public static void versionUpgrade(Handler handler, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Platform and partner are fixed values, and the show-progress flag is off for this check.
		params.put("platform", "A");
		params.put("partner", "MY");
		BaseHttp.httpGet(handler, 1041, params, HttpURL.VERSION_UPGRADE, context, false);
	}
	
	/**
	 * 下载最新版本
	 * @param handler
	 * @param appid
	 * @param context
	 */
	public static void downloadAPP(Handler handler, String appid,Context context){
		String url = MessageFormat.format(HttpURL.DOWNLOAD_APP, appid);
		BaseHttp.httpGet(handler, 1042, null, url, context, false);
	}
	
	/***********************发布事件***************************/
	/**
	 * <p> 获取要发布事件的token</p>  
	 * @param handler 显示结果
	 * @param count 需要的token数目
	 * @param context
	 * @return void
	 */
	public static void getReleaseToken(Handler handler, int count, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Ask for one token per image: UploadUtil pairs certificates.get(i) with releases.get(i),
		// so count must be at least the number of images.
		params.put("token_count", String.valueOf(count));
		BaseHttp.httpGet(handler, 1011, params, HttpURL.GET_RELEASE_EVENT_CERTIFICATE, context, false);
	}
	
	/**
	 * 发布事件
	 * @param handler 显示结果
	 * @param context 上下文
	 * @param eventKey 上传七牛服务之后，返回的key
	 * @param eventMemo 上方输入的文字
	 * @param eventType 事件类型
	 * @param itemCount 上传的图片数目
	 * @param lat
	 * @param lon
	 */
	public static void release(Handler handler, Context context, String eventKey, String eventMemo, String eventType, 
		String itemCount, String lat, String lon) {
		HashMap<String, String> params = new HashMap<String, String>();
		// eventKey is the key returned after the Qiniu upload; every field, including item_count
		// and the coordinates, is sent as a string.
		params.put("event_key", eventKey);
		params.put("event_memo", eventMemo);
		params.put("event_type", eventType);
		params.put("item_count", itemCount);
		params.put("lat", lat);
		params.put("lon", lon);
		BaseHttp.httpPost(handler, 1012, params, HttpURL.RELEASE_EVENT, context, false);
	}
}
