/*
 * Mutable holder filled through setters while a release is being edited. path points at the photo
 * file and release keeps its caption; both can be replaced at any time.
 */
package com.meltatia.bomm.event.pojo;

/**
 * One picked photo of a release being edited: its file path and the caption typed for it.
 */
public class Release {
	private String path;
	/** The caption. */
	private String release;
	/** Whether the photo is ticked in the grid. */
	private boolean checked;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
