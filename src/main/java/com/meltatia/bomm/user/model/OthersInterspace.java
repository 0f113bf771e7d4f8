/*
 * Read-only holder for another user's space. events holds only the first page, and hasMore says
 * whether further pages, read as PagingOthersInterspaceRepease, follow. Every field, viewCount and
 * spreadRate included, is a string, so numeric use needs parsing first.
 */
package com.meltatia.bomm.user.model;

import java.util.ArrayList;

/**
 * Another user's space: the profile, counts, relationType ("S" stranger, "F" friend) and the first
 * page of events. Counts and the rate are kept as strings.
 */
public class OthersInterspace {
	private String nickname;
	private String avatar;
	private String background;
	private String bommAccount;
	private String city;
	private String slogan;
	private String viewCount;
	private String spreadRate;
	private String relationType;
	private String hasMore;
	private ArrayList<OthersReleaseEvent> events;

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBackground() {
		return background;
	}

	public String getBommAccount() {
		return bommAccount;
	}

	public String getCity() {
		return city;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getViewCount() {
		return viewCount;
	}

	public String getSpreadRate() {
		return spreadRate;
	}

	public String getRelationType() {
		return relationType;
	}

	public String getHasMore() {
		return hasMore;
	}

	public ArrayList<OthersReleaseEvent> getEvents() {
		return events;
	}

}
