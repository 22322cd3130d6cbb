package com.mq511.pduser.model;

/**
 * Holds one evaluation: a user id, nickname, image, comment text and creation time. u_id and
 * cr_time have setters but no getters, so this class never hands them back.
 */
public class EvaluationItem {
	private int u_id;
	private String nickname;
	private String img_s;
	private String comment;
	private String cr_time;

	public void setU_id(int u_id) {
		this.u_id = u_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImg_s() {
		return img_s;
	}

	public void setImg_s(String img_s) {
		this.img_s = img_s;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCr_time(String cr_time) {
		this.cr_time = cr_time;
	}
}
