// Stand-in for xUtils 2's ResponseInfo: a small working replacement written for this app; only the
// members the app calls.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A server reply: the body in {@link #result} and the reply headers.
 */
public class ResponseInfo<T> {

	/** The reply body */
	public final T result;
	// header name -> values, as HttpURLConnection gives them (the status line has a null name)
	private final Map<String, List<String>> headers;

	public ResponseInfo(T result, Map<String, List<String>> headers) {
		this.result = result;
		this.headers = headers;
	}

	/** The headers with this name (case-insensitive), empty if there are none. */
	public Header[] getHeaders(String name) {
		// Headers come back as this class's own Header, which has only getValue, not as the Apache
		// Header that xUtils returns, which also has getName.
		List<Header> found = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
				for (String value : entry.getValue()) {
					found.add(new Header(value));
				}
			}
		}
		return found.toArray(new Header[found.size()]);
	}

	/** One reply header. */
	public static class Header {
		private final String value;

		public Header(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
