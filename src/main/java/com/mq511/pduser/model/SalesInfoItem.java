package com.mq511.pduser.model;

/**
 * Holds one sales entry: an id, image, content, creation time and use state. crTime has only a
 * setter, and useState is an int with no range check.
 */
public class SalesInfoItem {
	private int id;
	private String img;
	private String content;
	private String crTime;
	private int useState;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public void setCrTime(String crTime) {
		this.crTime = crTime;
	}

	public int getUseState() {
		return useState;
	}

	public void setUseState(int useState) {
		this.useState = useState;
	}
}
