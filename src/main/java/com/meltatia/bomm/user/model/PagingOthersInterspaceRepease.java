/*
 * Read-only holder for one page after the first; a hasMore of "N" means no further page follows.
 */
package com.meltatia.bomm.user.model;

import java.util.ArrayList;

/**
 * A further page of another user's events. hasMore is "Y" or "N".
 */
public class PagingOthersInterspaceRepease {
	private String hasMore;
	private ArrayList<OthersReleaseEvent> events;

	public String getHasMore() {
		return hasMore;
	}

	public ArrayList<OthersReleaseEvent> getEvents() {
		return events;
	}

}
