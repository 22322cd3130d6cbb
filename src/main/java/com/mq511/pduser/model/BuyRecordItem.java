package com.mq511.pduser.model;

/**
 * Holds one purchase line: the item name, unit price, quantity, creation time and image. Unlike
 * several sibling models it is not Serializable, so it cannot go into an Intent extra as it is.
 */
public class BuyRecordItem {
	private String name;
	/**
	 * StringUtils.getDouble can show this price with at most two decimals, so 12.350 appears as
	 * "12.35".
	 */
	private double price;
	private int buyNumber;
	private String crTime;
	private String img;

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public int getBuyNumber() {
		return buyNumber;
	}

	public String getCrTime() {
		return crTime;
	}

	public String getImg() {
		return img;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}

	public void setCrTime(String crTime) {
		this.crTime = crTime;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
