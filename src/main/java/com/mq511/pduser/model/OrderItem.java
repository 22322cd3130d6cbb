package com.mq511.pduser.model;

/**
 * Holds one booking: its id, the shop id, a numeric state, a name, the shop and user phones, the
 * booking text, the creation time and a use code. It is a plain holder, not Serializable, and it
 * checks none of its values.
 */
public class OrderItem {
	private int orderId;
	private int shopId;
	/**
	 * state is an int, but SysUtils.getOrderState takes a String, so it has to pass through
	 * String.valueOf first. The values 1 to 6 map to labels; anything else, such as 0 on an item
	 * whose state was never set, gives the unknown-state label.
	 */
	private int state;
	private String name;
	private String shopPhone;
	private String userPhone;
	private String bespeakContent;
	private String crTime;
	private String use_code;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getBespeakContent() {
		return bespeakContent;
	}

	public void setBespeakContent(String bespeakContent) {
		this.bespeakContent = bespeakContent;
	}

	public String getCrTime() {
		return crTime;
	}

	public void setCrTime(String crTime) {
		this.crTime = crTime;
	}

	public String getUse_code() {
		return use_code;
	}

	public void setUse_code(String use_code) {
		this.use_code = use_code;
	}
}
