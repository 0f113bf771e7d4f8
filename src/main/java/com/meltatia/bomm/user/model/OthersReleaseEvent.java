/*
 * Read-only holder for one event in another user's space; it arrives inside OthersInterspace or
 * PagingOthersInterspaceRepease. Its lists pair by index, with memos.get(i) captioning
 * eventUrls.get(i).
 */
package com.meltatia.bomm.user.model;

import java.util.ArrayList;

/**
 * One event in another user's space. memos hold one text per url. Counts and the time are kept as
 * strings.
 */
public class OthersReleaseEvent {
	private String eventId;
	private ArrayList<String> eventUrls;
	private ArrayList<String> memos;
	private String city;
	private String viewCount;
	private String reviewCount;
	private String publishTime;

	public String getEventId() {
		return eventId;
	}

	public ArrayList<String> getEventUrls() {
		return eventUrls;
	}

	public ArrayList<String> getMemos() {
		return memos;
	}

	public String getCity() {
		return city;
	}

	public String getViewCount() {
		return viewCount;
	}

	public String getReviewCount() {
		return reviewCount;
	}

	public String getPublishTime() {
		return publishTime;
	}

}
