// Stand-in for xUtils 2's HttpException: a small replacement written for this app; only the members
// the app calls.
package com.lidroid.xutils.exception;

import com.lidroid.xutils.http.ResponseInfo;

/**
 * A failed request: either a non-2xx reply (kept in the response info) or a connection failure
 * (the cause, named by toString()).
 */
public class HttpException extends Exception {

	private final ResponseInfo<?> responseInfo;

	/** A non-2xx reply. */
	public HttpException(String message, ResponseInfo<?> responseInfo) {
		super(message);
		this.responseInfo = responseInfo;
	}

	/** No reply: the message is the cause's toString(), e.g. java.net.UnknownHostException: host. */
	public HttpException(Throwable cause) {
		super(cause);
		this.responseInfo = null;
	}

	/** The non-2xx reply, or null when there was none. */
	public ResponseInfo<?> getResponseInfo() {
		// xUtils's HttpException has no getResponseInfo; there a non-2xx reply leaves only its
		// status, in getExceptionCode.
		return responseInfo;
	}
}
