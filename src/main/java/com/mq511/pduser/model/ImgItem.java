package com.mq511.pduser.model;

/**
 * Holds one image entry: a type, the ids of a ware, an ad and a brand, the image and a link. All
 * three ids sit side by side, and nothing here checks type against any of them.
 */
public class ImgItem {
	private int type;
	private int ware_id;
	private int ad_id;
	private int brand_id;
	private String img;
	private String link;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWare_id() {
		return ware_id;
	}

	public void setWare_id(int ware_id) {
		this.ware_id = ware_id;
	}

	public void setAd_id(int ad_id) {
		this.ad_id = ad_id;
	}

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
