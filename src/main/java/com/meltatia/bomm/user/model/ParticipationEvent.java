/*
 * Read-only holder of an event id and that event's URLs, with fields set only by reflection.
 */
package com.meltatia.bomm.user.model;

import java.util.ArrayList;

/**
 * An event the user commented on.
 */
public class ParticipationEvent {
	private String eventId;
	private ArrayList<String> eventUrls;

	public String getEventId() {
		return eventId;
	}

	public ArrayList<String> getEventUrls() {
		return eventUrls;
	}

}
