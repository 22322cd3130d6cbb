package com.mq511.pduser.model;

import java.util.List;

/**
 * Groups goods under one brand: the brand id, its name and a list of CommerceDetailsItem entries.
 * setGoods keeps the caller's list object itself, so later changes to that list show here, and
 * getGoods returns null until the list is set.
 */
public class GoodsCatesEntity {
	private int brand_id;
	private String name;
	private List<CommerceDetailsItem> goods;

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CommerceDetailsItem> getGoods() {
		return goods;
	}

	public void setGoods(List<CommerceDetailsItem> goods) {
		this.goods = goods;
	}
}
