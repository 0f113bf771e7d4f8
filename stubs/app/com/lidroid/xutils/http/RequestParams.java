// Stand-in for xUtils 2's RequestParams: a small working replacement written for this app; only the
// members the app calls, plus the form body HttpUtils sends.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Body parameters of a POST request.
 */
public class RequestParams {

	// name/value pairs in the order they were added
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/**
	 * The body parameters as an application/x-www-form-urlencoded form; a null value sends the name
	 * alone.
	 */
	public String getFormBody(String charset) throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		for (String[] param : bodyParams) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param[0], charset));
			if (param[1] != null) {
				body.append('=').append(URLEncoder.encode(param[1], charset));
			}
		}
		return body.toString();
	}
}
