/*
 * Wraps the list of FriendApply entries in a single field, the shape the reply is read into.
 */
package com.meltatia.bomm.releation.pojo;

import java.util.ArrayList;

/**
 * The friend applications to the user as received.
 */
public class FriendApplyList {
	private ArrayList<FriendApply> friendApplyList;

	public ArrayList<FriendApply> getFriendApplyList() {
		return friendApplyList;
	}

}
