// Stand-in for xUtils 2's RequestCallBack: a small replacement written for this app; only the
// members the app overrides.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Result of {@link com.lidroid.xutils.HttpUtils#send}; every method is called on the main thread.
 */
public abstract class RequestCallBack<T> {

	/** Called before the request goes out; does nothing unless overridden. */
	public void onStart() {
	}

	/** Progress of the upload (isUploading) or the download; does nothing unless overridden. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** A 2xx reply; its body is in responseInfo.result. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** A non-2xx reply (error.getResponseInfo() holds it) or no reply at all (it is null). */
	public abstract void onFailure(HttpException error, String msg);
}
