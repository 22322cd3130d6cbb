/*
 * Holds the short form of one product for list display: name, image, sale and stock counts, brand
 * image, ware id and price. The fields are private and reached only through the getters and
 * setters. Because Name and Price start with capital letters, their setters assign them without
 * this, since the lower-case parameters do not shadow them.
 */
package com.mq511.pduser.model;

import java.io.Serializable;

public class CommerceItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Name;

	private String img;

	private int sale_number;

	private int stock_number;

	private String brand_img;

	private int ware_id;

	/**
	 * A double, so a price such as 0.1 is held as the nearest binary value; format it before
	 * display.
	 */
	private double Price;

	public int getWare_id() {
		return ware_id;
	}

	public void setWare_id(int ware_id) {
		this.ware_id = ware_id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getSale_number() {
		return sale_number;
	}

	public void setSale_number(int sale_number) {
		this.sale_number = sale_number;
	}

	public int getStock_number() {
		return stock_number;
	}

	public void setStock_number(int stock_number) {
		this.stock_number = stock_number;
	}

	public String getBrand_img() {
		return brand_img;
	}

	public void setBrand_img(String brand_img) {
		this.brand_img = brand_img;
	}

	public double getPrice() {
		return Price;
	}

	public void setPrice(double price) {
		Price = price;
	}

}
