/*
 * One page of ParticipationEvent entries, plus the flag telling whether another page follows; it
 * is read-only.
 */
package com.meltatia.bomm.user.model;

import java.util.ArrayList;

/**
 * One page of the events the user commented on. hasMore is "Y" or "N".
 */
public class PersonalComment {
	private String hasMore;
	private ArrayList<ParticipationEvent> events;

	public String getHasMore() {
		return hasMore;
	}

	public ArrayList<ParticipationEvent> getEvents() {
		return events;
	}

}
