package com.mq511.pduser.model;

/**
 * A read-only file name. No code in this class assigns it, so it starts as null.
 */
public class ImagesEntity {
	private String filename;

	public String getFilename() {
		return filename;
	}
}
