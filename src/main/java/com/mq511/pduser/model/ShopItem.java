package com.mq511.pduser.model;

/**
 * Holds one shop entry: id, name, image, distance, travel subsidy, recommend text, address, score,
 * an away flag, preferential text, praise, browse count and comment count. Every value is stored
 * as given, with no parsing and no checks.
 */
public class ShopItem {
	private int shopId;
	private String shopName;
	private String shopImg;
	/**
	 * If distance holds metres, StringUtils.getCorrectDistance shows 999 as "999m" and 1500 as
	 * "1.5km".
	 */
	private int distance;
	private String travelSubsidy;
	private String recommend;
	private String address;
	/**
	 * score and browse_num are strings, so they keep the exact text they were given and must be
	 * parsed before any arithmetic.
	 */
	private String score;
	/**
	 * awayFlag is false until setAwayFlag sets it.
	 */
	private boolean awayFlag;
	private String preferential;
	private int praise;
	private String browse_num;
	private int comment;

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopImg() {
		return shopImg;
	}

	public void setShopImg(String shopImg) {
		this.shopImg = shopImg;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getTravelSubsidy() {
		return travelSubsidy;
	}

	public void setTravelSubsidy(String travelSubsidy) {
		this.travelSubsidy = travelSubsidy;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public boolean isAwayFlag() {
		return awayFlag;
	}

	public void setAwayFlag(boolean awayFlag) {
		this.awayFlag = awayFlag;
	}

	public void setPreferential(String preferential) {
		this.preferential = preferential;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public String getBrowse_num() {
		return browse_num;
	}

	public void setBrowse_num(String browse_num) {
		this.browse_num = browse_num;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}
}
