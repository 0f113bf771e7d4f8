/*
 * Read-only holder for one friend application, except for state. Its setter lets the held object
 * be marked in place, for instance from "N" to "A", without fetching the list again.
 */
package com.meltatia.bomm.releation.pojo;

/**
 * One friend application to the user. state is "N" while new and "A" once accepted. createTime is
 * epoch milliseconds as a string.
 */
public class FriendApply {
	private String faId;
	private String friendId;
	private String friendName;
	private String friendAvatar;
	private String applyWord;
	private String createTime;
	private String state;

	public String getFaId() {
		return faId;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public String getFriendAvatar() {
		return friendAvatar;
	}

	public String getApplyWord() {
		return applyWord;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
