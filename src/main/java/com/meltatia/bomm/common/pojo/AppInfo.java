/*
 * Getter-only holder for the latest-version record reported by the server; nothing here sets the
 * fields, so any of them may be null.
 */
package com.meltatia.bomm.common.pojo;

/**
 * The latest app version as the server reports it. force is "T" for a forced update and "F" for
 * an optional one.
 */
public class AppInfo {
	private String id;
	private String name;
	private String version;
	private String memo;
	private String force;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMemo() {
		return memo;
	}

	public String getForce() {
		return force;
	}

}
