/*
 * Read-only holder for the user's own space. spreadRate keeps its percent sign, so it can be shown
 * as is but must be stripped before parsing. hasMore tells whether further event pages follow.
 */
package com.meltatia.bomm.user.model;

import java.util.ArrayList;

/**
 * The user's own space: counts, the spread rate ("NN%"), unread review messages and a page of the
 * user's events. Every value is kept as a string.
 */
public class PersonalInterspace {
	private String viewCount;
	private String spreadRate;
	private String reviewMessageCount;
	private String hasMore;
	/** Handed out itself, not a copy. */
	private ArrayList<PersonalReleaseEvent> events;

	public String getViewCount() {
		return viewCount;
	}

	public String getSpreadRate() {
		return spreadRate;
	}

	public String getReviewMessageCount() {
		return reviewMessageCount;
	}

	public String getHasMore() {
		return hasMore;
	}

	public ArrayList<PersonalReleaseEvent> getEvents() {
		return events;
	}

}
