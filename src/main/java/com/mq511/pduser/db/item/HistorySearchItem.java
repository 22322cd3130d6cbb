/*
 * Holds one saved search-history row: an int key plus an address and its coordinates, all as text.
 * It is Serializable, and the fixed serialVersionUID keeps stored forms readable while the fields
 * stay compatible.
 */
package com.mq511.pduser.db.item;

import java.io.Serializable;

public class HistorySearchItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/** t_history_search columns, in the order DBHistorySearch reads them */
	public static final String[] fields = { "searchId", "address", "longitude", "latitude" };
	private int searchId;
	private String address;
	/**
	 * The coordinates are strings, so nothing is parsed here and any text, including null, is kept
	 * as given.
	 */
	private String longitude;
	private String latitude;

	public int getSearchId() {
		return searchId;
	}

	public void setSearchId(int searchId) {
		this.searchId = searchId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
