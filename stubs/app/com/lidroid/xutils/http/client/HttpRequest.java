// Stand-in for xUtils 2's HttpRequest: a small replacement written for this app; only the nested
// HttpMethod enum the app calls.
package com.lidroid.xutils.http.client;

/**
 * HTTP request kinds for {@link com.lidroid.xutils.HttpUtils#send}.
 */
public class HttpRequest {

	/** Request method; its name is sent as the HTTP method. */
	public enum HttpMethod {
		/**
		 * xUtils also has PUT, DELETE, HEAD and more.
		 */
		GET, POST
	}
}
