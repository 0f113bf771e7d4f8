/*
 * Mutable holder for one picker folder, built by PhotoUtils.getPhotos: a display name, its photos
 * newest first, and a flag for the folder now shown. Nothing is set at construction, so the name
 * and the list stay null until they are set.
 */
package com.meltatia.bomm.common.pojo;

import java.util.List;

/**
 * A folder of device images: its name and the photos in it. isSelected marks
 * the folder currently shown in the picker.
 */
public class PhotoFloder {
	private boolean isSelected;
	private String name;
	/** The getter and setter hand over this list itself, not a copy. */
	private List<Photo> photoList;

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Photo> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<Photo> photoList) {
		this.photoList = photoList;
	}

}
