package com.mq511.pduser.model;

/**
 * Pairs an int type code with a name, and nothing here ties a given code to a given name.
 */
public class SearchTypeItem {
	private int type;
	private String name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
