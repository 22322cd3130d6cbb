/*
 * Holds one record that ties an item (id, image, content, type, use code and use state) to a shop
 * (id, name, address, phone and coordinates), together with a creation time, a mail flag, and an
 * address, phone and contact. It is Serializable, so it can be put into an Intent or a Bundle, and
 * it stores every value as given.
 */
package com.mq511.pduser.model;

import java.io.Serializable;

public class ArItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int shopId;
	private String img;
	private String content;
	private String shopName;
	private String shopAddress;
	private String shopPhone;
	/**
	 * The coordinates are doubles that default to 0.0, so an unset location reads as the point 0,0
	 * rather than as absent.
	 */
	private double longitude;
	private double latitude;
	private int type;
	/**
	 * use_code and useState are stored separately, and this class never checks that one agrees
	 * with the other.
	 */
	private String use_code;
	private int useState;
	private String crTime;
	private String address;
	/**
	 * mail_flag is kept as a raw int, and this class gives no meaning to its values.
	 */
	private int mail_flag;
	private String phone;
	private String contact;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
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

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUse_code() {
		return use_code;
	}

	public void setUse_code(String use_code) {
		this.use_code = use_code;
	}

	public int getUseState() {
		return useState;
	}

	public void setUseState(int useState) {
		this.useState = useState;
	}

	public void setCrTime(String crTime) {
		this.crTime = crTime;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMail_flag(int mail_flag) {
		this.mail_flag = mail_flag;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getType() {
		return type;
	}
}
