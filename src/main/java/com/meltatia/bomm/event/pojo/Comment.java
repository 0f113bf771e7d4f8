/*
 * Read-only holder for one review, with no setters. Every field is a string, so reviewTime must be
 * parsed to a long before it is formatted. The reply fields carry meaning only when reviewType
 * marks a reply.
 */
package com.meltatia.bomm.event.pojo;

/**
 * One review on an event. reviewType is "RW" for a comment and "RY" for a reply; for a reply,
 * replyNickname is the nickname of the user replied to and replyUid that user's id. reviewTime is
 * epoch milliseconds as a string.
 */
public class Comment {
	private String reviewId;
	private String uid;
	private String nickname;
	private String avatar;
	private String reviewTime;
	private String reviewType;
	private String reviewContent;
	private String replyNickname;
	private String replyUid;

	public String getReviewId() {
		return reviewId;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getReviewTime() {
		return reviewTime;
	}

	public String getReviewType() {
		return reviewType;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public String getReplyNickname() {
		return replyNickname;
	}

	public String getReplyUid() {
		return replyUid;
	}

}
