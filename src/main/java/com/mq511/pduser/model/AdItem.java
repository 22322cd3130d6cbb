/*
 * Carries one advertisement's data: an id, image, content text, a total and a remaining count, a
 * creation time, a type and a video. It is a plain Serializable holder with no checks on any
 * value.
 */
package com.mq511.pduser.model;

import java.io.Serializable;

public class AdItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String img;
	private String content;
	/**
	 * allNumber and remainNumber are separate ints, and nothing here keeps remainNumber at or
	 * below allNumber or at or above zero.
	 */
	private int allNumber;
	private int remainNumber;
	private String crTime;
	private String type;
	private String video;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAllNumber() {
		return allNumber;
	}

	public void setAllNumber(int allNumber) {
		this.allNumber = allNumber;
	}

	public int getRemainNumber() {
		return remainNumber;
	}

	public void setRemainNumber(int remainNumber) {
		this.remainNumber = remainNumber;
	}

	public void setCrTime(String crTime) {
		this.crTime = crTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
