/*
 * Holds one user's profile as deserialized from JSON; the tests' loginApp reads one with Gson into
 * UserInfo.initUser. Nickname, account, gender, birthday and slogan have setters, so they can be
 * changed on the held object. uid, password, avatar, background and city have getters only, and
 * loginApp saves the password next to the account.
 */
package com.meltatia.bomm.user.model;

/**
 * A user's profile as the server sends it. gender is "M", "F" or ""; birthday is "yyyy-M-d" or
 * absent.
 */
public class User {
	private String uid;
	private String nickname;
	private String bommAccount;
	private String password;
	private String avatar;
	private String background;
	private String gender;
	private String birthday;
	private String slogan;
	private String city;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBommAccount() {
		return bommAccount;
	}

	public void setBommAccount(String bommAccount) {
		this.bommAccount = bommAccount;
	}

	public String getPassword() {
		return password;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBackground() {
		return background;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getCity() {
		return city;
	}

}
