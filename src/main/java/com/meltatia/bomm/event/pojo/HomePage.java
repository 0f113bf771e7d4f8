package com.meltatia.bomm.event.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one page of home feed data as received. Every field, even the counts and the more-pages
 * flag, is kept as a String.
 */
public class HomePage implements Serializable {
	private static final long serialVersionUID = 8156824909846381744L;
	private String offset;
	private String hasMore;
	private String reviewMsgCount;
	private String friendApplyCount;
	/**
	 * The getter and setter hand over this list itself, not a copy, so changes by a caller show up
	 * here.
	 */
	private ArrayList<HomeEvent> events;

	/**
	 * @return the offset
	 */
	public String getOffset() {
		return offset;
	}

	/**
	 * @param offset the offset to set
	 */
	public void setOffset(String offset) {
		this.offset = offset;
	}

	/**
	 * @return the hasMore
	 */
	public String getHasMore() {
		return hasMore;
	}

	/**
	 * @param hasMore the hasMore to set
	 */
	public void setHasMore(String hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * @return the reviewMsgCount
	 */
	public String getReviewMsgCount() {
		return reviewMsgCount;
	}

	/**
	 * @param reviewMsgCount the reviewMsgCount to set
	 */
	public void setReviewMsgCount(String reviewMsgCount) {
		this.reviewMsgCount = reviewMsgCount;
	}

	/**
	 * @return the friendApplyCount
	 */
	public String getFriendApplyCount() {
		return friendApplyCount;
	}

	/**
	 * @param friendApplyCount the friendApplyCount to set
	 */
	public void setFriendApplyCount(String friendApplyCount) {
		this.friendApplyCount = friendApplyCount;
	}

	/**
	 * @return the events
	 */
	public ArrayList<HomeEvent> getEvents() {
		return events;
	}

	/**
	 * @param events the events to set
	 */
	public void setEvents(ArrayList<HomeEvent> events) {
		this.events = events;
	}

}
