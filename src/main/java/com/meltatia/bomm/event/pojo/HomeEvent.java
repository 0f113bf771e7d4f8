/*
 * Read-only holder for one home-feed event. It implements Serializable, so it can travel whole
 * inside a Bundle or Intent. Every field is a String or an ArrayList, and both are serializable,
 * which that requires.
 */
package com.meltatia.bomm.event.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One event of the home feed. eventType is "P" for a user's release; in a page, events before the
 * first one with showOrder "O" go to the head of the feed. memos hold one text per url. Counts and
 * the time are kept as strings.
 */
public class HomeEvent implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = -3049218574402167731L;
	private String eventId;
	private String userId;
	private String eventType;
	private String showOrder;
	/**
	 * Declared as ArrayList rather than List so the field type itself is serializable; it pairs by
	 * index with memos.
	 */
	private ArrayList<String> eventUrls;
	private ArrayList<String> memos;
	private String avatar;
	private String nickname;
	private String createTime;
	private String reviewCount;
	private String viewCount;
	private String city;

	public String getEventId() {
		return eventId;
	}

	public String getUserId() {
		return userId;
	}

	public String getEventType() {
		return eventType;
	}

	public String getShowOrder() {
		return showOrder;
	}

	public ArrayList<String> getEventUrls() {
		return eventUrls;
	}

	public ArrayList<String> getMemos() {
		return memos;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getReviewCount() {
		return reviewCount;
	}

	public String getViewCount() {
		return viewCount;
	}

	public String getCity() {
		return city;
	}

}
