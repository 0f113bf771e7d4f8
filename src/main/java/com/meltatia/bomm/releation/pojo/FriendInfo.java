/*
 * Holds one friend. The id, name and avatar are read-only, while letter has a setter and stays
 * null until code assigns it.
 */
package com.meltatia.bomm.releation.pojo;

/**
 * One friend. letter is not sent by the server: the friend list sets it to the index letter of the
 * friend's name.
 */
public class FriendInfo {
	private String friendId;
	private String friendName;
	private String friendAvatar;
	private String letter;

	public String getFriendId() {
		return friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public String getFriendAvatar() {
		return friendAvatar;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

}
