/*
 * Wraps the list of BlackListInfo entries in a single field, the shape the reply is read into.
 */
package com.meltatia.bomm.releation.pojo;

import java.util.ArrayList;

/**
 * The user's blacklist as received.
 */
public class BlackListList {
	private ArrayList<BlackListInfo> blackList;

	public ArrayList<BlackListInfo> getBlackList() {
		return blackList;
	}

}
