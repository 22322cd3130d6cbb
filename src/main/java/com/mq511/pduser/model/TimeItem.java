package com.mq511.pduser.model;

/**
 * Holds four strings: d, h, m and departTime. The class keeps each one separately and never
 * derives one from another.
 */
public class TimeItem {
	private String d;
	private String h;
	private String m;
	private String departTime;

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public String getDepartTime() {
		return departTime;
	}

	public void setDepartTime(String departTime) {
		this.departTime = departTime;
	}
}
