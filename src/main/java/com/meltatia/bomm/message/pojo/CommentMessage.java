/*
 * Read-only holder for one comment message, with fields set only by reflection. eventId names the
 * event concerned, and the time must be parsed from its string form before use.
 */
package com.meltatia.bomm.message.pojo;

import java.util.ArrayList;

/**
 * A message about a comment on one of the user's events, or a reply to the user. eventUrl holds the
 * event's image urls. createTime is epoch milliseconds as a string.
 */
public class CommentMessage {
	private String uid;
	private String avatar;
	private String nickname;
	private String content;
	private String createTime;
	private String eventId;
	private ArrayList<String> eventUrl;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getEventId() {
		return eventId;
	}

	public ArrayList<String> getEventUrl() {
		return eventUrl;
	}

}
