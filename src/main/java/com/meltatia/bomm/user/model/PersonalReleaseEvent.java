/*
 * Plain holder for one released event: an id, a list of URLs, counters and a creation time, each
 * read and written through getters and setters with no checks. The counts, the rate and the time
 * are all kept as strings, so callers must parse them.
 */
package com.meltatia.bomm.user.model;

import java.util.ArrayList;

public class PersonalReleaseEvent {
	private String eventId;
	private ArrayList<String> eventUrls;
	private String viewCount;
	private String spreadCount;
	private String reviewCount;
	private String spreadRate;
	private String createTime;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show here too.
	 */
	public ArrayList<String> getEventUrls() {
		return eventUrls;
	}

	/**
	 * Keeps the given list reference rather than a copy; null is accepted.
	 */
	public void setEventUrls(ArrayList<String> eventUrls) {
		this.eventUrls = eventUrls;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getSpreadCount() {
		return spreadCount;
	}

	public void setSpreadCount(String spreadCount) {
		this.spreadCount = spreadCount;
	}

	public String getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(String reviewCount) {
		this.reviewCount = reviewCount;
	}

	public String getSpreadRate() {
		return spreadRate;
	}

	public void setSpreadRate(String spreadRate) {
		this.spreadRate = spreadRate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
