/*
 * Read-only holder for one event's detail. The two string lists pair by index: the memo at i
 * captions the image at i. reviews carries the comments on the event.
 */
package com.meltatia.bomm.event.pojo;

import java.util.ArrayList;

/**
 * An event's detail page: its publisher, images with one memo per image, counts and its reviews.
 * Counts and the publish time are kept as strings.
 */
public class EventDetial {
	private String uid;
	private String avatar;
	private String nickname;
	/**
	 * Indexed in step with memos; entry i of both lists describes the same image.
	 */
	private ArrayList<String> eventUrls;
	private ArrayList<String> memos;
	private String reviewCount;
	private String viewCount;
	private String city;
	private String publishTime;
	/** Handed out itself, not a copy, so changes by a caller show up here. */
	private ArrayList<Comment> reviews;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public ArrayList<String> getEventUrls() {
		return eventUrls;
	}

	public ArrayList<String> getMemos() {
		return memos;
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

	public String getPublishTime() {
		return publishTime;
	}

	public ArrayList<Comment> getReviews() {
		return reviews;
	}

}
