package com.mq511.pduser.model;

/**
 * Holds a shop's title, introduction and image as strings, each null until its setter runs. Unlike
 * ArItem or DriverItem, it is not Serializable.
 */
public class ShopInfoItem {
	private String title;
	private String introduction;
	private String img;

	public String getTitle() {
		return title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getImg() {
		return img;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
