/*
 * Describes one purchasable package by its id, pack id, price and number of months shown. The
 * three-argument constructor sets packId, money and showMonth but leaves id at 0 until setId is
 * called. toString prints the same three fields and leaves out id.
 */
package com.mq511.pduser.model;

import java.io.Serializable;

public class ShopPackageItem implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private int id;

	private int packId;

	private double money;

	private int showMonth;
	
	/**
	 * Leaves every field at its default: 0 for the ints and 0.0 for money.
	 */
	public ShopPackageItem() {
	}
	
	public ShopPackageItem(int packId, double money, int showMonth) {
		super();
		this.packId = packId;
		this.money = money;
		this.showMonth = showMonth;
	}

	public int getPackId() {
		return packId;
	}

	public void setPackId(int packId) {
		this.packId = packId;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getShowMonth() {
		return showMonth;
	}

	public void setShowMonth(int showMonth) {
		this.showMonth = showMonth;
	}

	@Override
	public String toString() {
		// id is not in the output, so two items that differ only by id print the same text.
		return "ShopPackageItem [packId=" + packId + ", money=" + money
				+ ", showMonth=" + showMonth + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
