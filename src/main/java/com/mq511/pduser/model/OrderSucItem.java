package com.mq511.pduser.model;

/**
 * Holds a content text and a phone number, both null until they are set.
 */
public class OrderSucItem {
	private String content;
	private String phone;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
