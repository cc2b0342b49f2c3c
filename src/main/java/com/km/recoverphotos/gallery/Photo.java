/*
 * Pairs an image file path with a selection flag; only the flag has a setter, so the path is fixed
 * once constructed.
 */
package com.km.recoverphotos.gallery;

public class Photo {
	String path;
	boolean selected;
	public Photo(String path, boolean selected) {
		this.path = path;
		this.selected = selected;
	}
	public String getPath() {
		return path;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean getSelected() {
		return selected;
	}
	
}
