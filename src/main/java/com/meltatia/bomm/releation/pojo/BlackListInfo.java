/*
 * Read-only holder for one blocked user's id, name and avatar, with fields set only by reflection.
 */
package com.meltatia.bomm.releation.pojo;

/**
 * One blacklisted user.
 */
public class BlackListInfo {
	private String blackId;
	private String blackName;
	private String blackAvatar;

	public String getBlackId() {
		return blackId;
	}

	public String getBlackName() {
		return blackName;
	}

	public String getBlackAvatar() {
		return blackAvatar;
	}

}
