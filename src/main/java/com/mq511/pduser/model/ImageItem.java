package com.mq511.pduser.model;

/**
 * Holds one image path, which is null until setPath runs.
 */
public class ImageItem {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
