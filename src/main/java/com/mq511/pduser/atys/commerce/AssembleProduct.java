package com.mq511.pduser.atys.commerce;

import com.mq511.pduser.model.CommerceDetailsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart lines the user has ticked in ActivityShopCart, shared with CartAdapter and the
 * checkout requests (1055, 1056). getGoods returns the live list; clear empties it in place.
 */
public class AssembleProduct {
	private static AssembleProduct mInstance = null;
	private final List<CommerceDetailsItem> mGoods = new ArrayList<CommerceDetailsItem>();

	private AssembleProduct() {
	}

	public static synchronized AssembleProduct getInstance() {
		if (mInstance == null) {
			mInstance = new AssembleProduct();
		}
		return mInstance;
	}

	public List<CommerceDetailsItem> getGoods() {
		return mGoods;
	}

	public void addSingleProduct(CommerceDetailsItem item) {
		if (item != null && !mGoods.contains(item)) {
			mGoods.add(item);
		}
	}

	public void removeSingleProduct(CommerceDetailsItem item) {
		mGoods.remove(item);
	}

	public void clear() {
		mGoods.clear();
	}

	/** Sum of price times quantity over the ticked lines, rounded to cents. */
	public double getSubPrice() {
		double sum = 0;
		for (CommerceDetailsItem item : mGoods) {
			sum += item.getPrice() * item.getBuy_number();
		}
		return Math.round(sum * 100) / 100.0;
	}
}
