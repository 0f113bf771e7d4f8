/*
 * Sends POST and GET requests to BaseUrl plus an endpoint path through one shared HttpUtils, and
 * delivers each response body, or an error or empty string, to the caller's Handler as a Message
 * whose what is the caller's tag. When an error body contains USER_NOT_LOGIN, the request is
 * parked in the static failures list and MapUtil.start is given currentHandler instead of
 * answering the caller. On MSG_2, currentHandler either opens the phone login screen or posts the
 * stored account and password with location to ACCOUNT_LOGIN under MSG_18. On MSG_18 it either
 * resends every parked request or hands each its original error body through answerFailures.
 */
package com.meltatia.bomm.common.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.util.MapUtil;
import com.meltatia.bomm.common.util.ProgressDialogUtil;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.user.model.User;
import com.meltatia.bomm.user.ui.activity.PhoneLoginActivity;
import com.meltatia.bomm.user.util.UserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 网络请求统一管理
 */
public class BaseHttp {
	/**
	 * Read from a system property so the server can be chosen at launch; HttpURL paths begin with
	 * a slash and are appended directly, so a trailing slash here would double it.
	 */
	public static final String BaseUrl = System.getProperty("bomm.base.url", "http://api.service.example/app");
	public static ThreadLocal<Handler> localHandler = new ThreadLocal<Handler>();
	/**
	 * One client is shared by both request methods, and each call sets cache expiry and charset on
	 * it again before sending.
	 */
	public static HttpUtils http = new HttpUtils();
	/**
	 * Overwritten with the first response-date header of each successful GET; POST replies leave
	 * it unchanged.
	 */
	public static String cuttentTime;

	/** 提交请求相关数据：每个因没登录而失败、等重新登录后再调用的请求一项 */
	private static ArrayList<Failure> failures = new ArrayList<Failure>();
	/**
	 * Context of the latest not-logged-in failure; currentHandler uses it for preferences, toasts
	 * and starting the login screen, so it is set before MapUtil.start is called.
	 */
	private static Context failureContext;

	/**
	 * Keeps a request's arguments so it can be resent unchanged after re-login, plus the error
	 * body to hand back if re-login does not succeed.
	 */
	private static class Failure {
		// true为post请求失败后重新调用，false为get请求失败后重新调用
		boolean postOrGet;
		Handler handler;
		Context context;
		int handlerTag;
		String invokeMethodName;
		HashMap<String, String> map;
		boolean isShowProcess;
		// 失败时的返回值，重新登录不成功时交给handler
		String result;

		Failure(boolean postOrGet, Handler handler, Context context, int handlerTag, String invokeMethodName, HashMap<String, String> map, boolean isShowProcess, String result) {
			this.postOrGet = postOrGet;
			this.handler = handler;
			this.context = context;
			this.handlerTag = handlerTag;
			this.invokeMethodName = invokeMethodName;
			this.map = map;
			this.isShowProcess = isShowProcess;
			this.result = result;
		}
	}

	/**
	 * 网络请求post方式
	 * 
	 * @param handler
	 *            接收请求结果的handler
	 * @param handlerTag
	 *            handler识删标记
	 * @param map
	 *            传入的参数map，如果没有则传null
	 * @param invokeMethodName
	 *            接口名称
	 * @param context
	 *            上下文对象
	 * @param isShowProcess
	 *            是否显示进度条
	 */
	public static void httpPost(final Handler handler, final int handlerTag, final HashMap<String, String> map, final String invokeMethodName, final Context context, final boolean isShowProcess) {
		// An exception while building or sending is treated as a generic failure, with a toast and
		// an empty string to the handler, so the caller still gets a message for its tag.
		try {
			RequestParams params = new RequestParams();
			// A null map sends a POST with no body parameters.
			if (map != null) {
				for (String key : map.keySet()) {
					params.addBodyParameter(key, map.get(key));
				}
			}
			http.configCurrentHttpCacheExpiry(0);// 不需要缓存数据
			http.configResponseTextCharset("UTF-8");// 设置返回的数据统一为utf-8
			http.send(HttpRequest.HttpMethod.POST, BaseHttp.BaseUrl + invokeMethodName, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					if (isShowProcess) {
						ProgressDialogUtil.show( context, true);
					}
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ProgressDialogUtil.close();
					// obj is the raw response text, and the receiving handler parses it itself.
					handler.sendMessage(handler.obtainMessage(handlerTag, responseInfo.result));
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ProgressDialogUtil.close();
					String result = "";
					// With a server reply no toast is shown, and the body goes to the handler as
					// it is unless it signals not logged in.
					if (error.getResponseInfo() != null) {// 请求异常（非网络判断请求异常，如登陆超时等）
						System.out.println("onFailure" + error.getResponseInfo().result);
						result = error.getResponseInfo().result.toString();
						if (result.contains("USER_NOT_LOGIN")) {

							// The caller gets no message now; it is answered later, either by the
							// resent request or by answerFailures with this body.
							failures.add(new Failure(true, handler, context, handlerTag, invokeMethodName, map, isShowProcess, result));
							failureContext = context;
							// Several failures can queue before re-login finishes, and all of them
							// share the context of the last one.
							MapUtil.start( context, currentHandler);
							return;
						}
					} else {// 网络不可用
						// The kind of failure is chosen by matching the exception text:
						// UnknownHostException means no network, Timeout means timed out, and
						// anything else is a generic failure; result stays empty in each case.
						if (error.toString().contains("UnknownHostException")) {
							ToastUtils.show( context, context.getResources().getString(R.string.not_network));
						} else if (error.toString().contains("Timeout")) {
							ToastUtils.show( context, context.getResources().getString(R.string.request_time_out));
						} else {
							System.err.println(error);
							ToastUtils.show( context, context.getResources().getString(R.string.request_failure));
						}

					}
					// Reached for every failure except USER_NOT_LOGIN, carrying the error body or
					// an empty string.
					handler.sendMessage(handler.obtainMessage(handlerTag, result));
				}
			});
		} catch (Exception e) {
			System.err.println(e);
			ToastUtils.show( context, context.getResources().getString(R.string.request_failure));
			handler.sendMessage(handler.obtainMessage(handlerTag, ""));
		}
	}

	/**
	 * 网络请求get方式
	 * 
	 * @param handler
	 *            接收请求结果的handler
	 * @param handlerTag
	 *            handler识删标记
	 * @param map
	 *            传入的参数map，如果没有则传null
	 * @param invokeMethodName
	 *            接口名称
	 * @param context
	 *            上下文对象
	 * @param isShowProcess
	 *            是否显示进度条
	 */
	public static void httpGet(final Handler handler, final int handlerTag, final HashMap<String, String> map, final String invokeMethodName, final Context context, final boolean isShowProcess) {
		try {
			RequestParams params = new RequestParams();
			StringBuffer url = new StringBuffer();

			if (map != null) {
				// The query string is built by hand and params stays empty; values are URL-encoded
				// as UTF-8 and keys are appended as they are, so {q="a b"} gives BaseUrl + name +
				// "?q=a+b". Pair order follows HashMap iteration.
				url.append(BaseUrl + invokeMethodName + "?");
				int i = 0;
				for (String key : map.keySet()) {
					// Only the first pair goes without a leading &, so a second key k adds "&k=v".
					if (i == 0) {
						url.append(key + "=" + URLEncoder.encode(map.get(key), "UTF-8"));
					} else {
						url.append("&" + key + "=" + URLEncoder.encode(map.get(key), "UTF-8"));
					}
					i++;
				}
			} else {
				// A null map sends the bare path with no "?".
				url.append(BaseUrl + invokeMethodName);
			}
			http.configCurrentHttpCacheExpiry(0);// 不需要缓存数据
			http.configResponseTextCharset("UTF-8");// 设置返回的数据统一为utf-8
			http.send(HttpRequest.HttpMethod.GET, url.toString(), params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					if (isShowProcess) {
						ProgressDialogUtil.show( context, true);
					}
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ProgressDialogUtil.close();
					// The first response-date header value is stored before the handler is
					// notified, so the handler can read cuttentTime.
					cuttentTime = responseInfo.getHeaders("response-date")[0].getValue();
					handler.sendMessage(handler.obtainMessage(handlerTag, responseInfo.result));
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ProgressDialogUtil.close();
					String result = "";
					if (error.getResponseInfo() != null) {
						result = error.getResponseInfo().result.toString();
						if (result.contains("USER_NOT_LOGIN")) {
							System.out.println("============" + "用户不存在");
							// Parked as in httpPost but marked false, so the resend uses httpGet
							// with the original map.
							failures.add(new Failure(false, handler, context, handlerTag, invokeMethodName, map, isShowProcess, result));
							failureContext = context;
							MapUtil.start( context, currentHandler);
							return;
						}
					} else {// 网络不可用
						if (error.toString().contains("UnknownHostException")) {
							ToastUtils.show( context, context.getResources().getString(R.string.not_network));
						} else if (error.toString().contains("Timeout")) {
							ToastUtils.show( context, context.getResources().getString(R.string.request_time_out));
						} else {
							System.err.println(error);
							ToastUtils.show( context, context.getResources().getString(R.string.request_failure));
						}

					}
					handler.sendMessage(handler.obtainMessage(handlerTag, result));
				}
			});
		} catch (Exception e) {
			System.err.println(e);
			ToastUtils.show( context, context.getResources().getString(R.string.request_failure));
			handler.sendMessage(handler.obtainMessage(handlerTag, ""));
		}
	}

	/** 定位完成后重新登录，登录成功后重新发起失败的请求 */
	static Handler currentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 定位
			case HandlerCommand.MSG_2:
				System.out.println("============" + "定位");
				// Credentials come from the user_info preferences; if either is empty no silent
				// re-login is tried.
				SharedPreferences preferences = failureContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String account = preferences.getString("account", "");
				String password = preferences.getString("password", "");
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {// 跳转到登陆页面
					Intent intent = new Intent( failureContext, PhoneLoginActivity.class);
					failureContext.startActivity(intent);
					// Parked callers get their original error bodies at once, because the login
					// screen does not resend them.
					answerFailures();
				} else {// 从新调用登陆接口
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("account", account);
					map.put("password", password);
					// 设置经纬度
					if (MapUtil.latitude == 0 && MapUtil.longitude == 0) {
						// When both coordinates are 0, "#" is sent for each; otherwise their
						// decimal text is sent, e.g. 31.2 becomes "31.2".
						map.put("lat", "#");
						map.put("lon", "#");
					} else {
						map.put("lat", String.valueOf(MapUtil.latitude));// 纬度
						map.put("lon", String.valueOf(MapUtil.longitude));// 经度
					}
					MapUtil.destroy();
					// The login reply comes back to this same handler as MSG_18, without a
					// progress dialog.
					httpPost(currentHandler, HandlerCommand.MSG_18, map, HttpURL.ACCOUNT_LOGIN, failureContext, false);// 调用登陆接口
				}
				break;
			// msg.obj is the login reply text or an empty string; an empty reply or one containing
			// USER_NOT_EXIST leads to answerFailures below.
			case HandlerCommand.MSG_18:
				System.out.println("============" + "登录成功");
				/** 重新登录后返回的数据 */
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					if (msg.obj.toString().contains("USER_NOT_EXIST")) {// 用户不存在
						ToastUtils.show( failureContext, "用户不存在");
					} else {
						/** 保存用户数据 */
						Gson gson = new Gson();
						// Any other non-empty text is parsed as a User and stored as the current
						// user before the parked requests are resent.
						UserInfo.initUser = gson.fromJson(msg.obj.toString(), User.class);
						// Each entry is resent with its own handler, tag, map and progress flag,
						// so its caller finally gets the normal reply.
						for (Failure failure : failures) {
							if (failure.postOrGet) {
								BaseHttp.httpPost(failure.handler, failure.handlerTag, failure.map, failure.invokeMethodName, failure.context, failure.isShowProcess);
							} else {
								System.out.println("============" + "重复调用接口");
								System.out.println("============" + failure.handler);
								System.out.println("============" + failure.handlerTag);
								System.out.println("============" + failure.map);
								System.out.println("============" + failure.invokeMethodName);
								System.out.println("============" + failure.context);
								System.out.println("============" + failure.isShowProcess);
								BaseHttp.httpGet(failure.handler, failure.handlerTag, failure.map, failure.invokeMethodName, failure.context, failure.isShowProcess);
							}
						}
						// The list is cleared after the loop, and the break skips answerFailures
						// so resent callers are not answered twice.
						failures.clear();
						break;
					}
				}
				answerFailures();
				break;
			}
		}
	};

	/** 重新登录不成功：失败的请求带着原来的返回值交回 */
	private static void answerFailures() {
		// Each parked caller gets the error body of its first attempt under its own tag, and then
		// the list is emptied so later failures start fresh.
		for (Failure failure : failures) {
			failure.handler.sendMessage(failure.handler.obtainMessage(failure.handlerTag, failure.result));
		}
		failures.clear();
	}
}
