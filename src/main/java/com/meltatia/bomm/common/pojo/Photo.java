/*
 * Value for one device image, known only by its file path, which cannot change after construction.
 */
package com.meltatia.bomm.common.pojo;

/**
 * One image found on the device, known by its file path.
 */
public class Photo {
	private String path;

	public Photo(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

}
