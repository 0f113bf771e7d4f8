/*
 * Wraps the list of FriendInfo entries in a single field, the shape the reply is read into.
 */
package com.meltatia.bomm.releation.pojo;

import java.util.ArrayList;

/**
 * The user's friends as received.
 */
public class FriendList {
	/** Handed out itself, not a copy, so sorting it sorts this list. */
	private ArrayList<FriendInfo> friendList;

	public ArrayList<FriendInfo> getFriendList() {
		return friendList;
	}

}
