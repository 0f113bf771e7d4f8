package com.meltatia.bomm.common.pojo;

/**
 * One image found on the device, known by its file path.
 */
public class Photo {
	private int id;
	private String path;

	public Photo() {
	}

	public Photo(String path) {
		this.path = path;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
