package com.mq511.pduser.model;

/**
 * Holds one user comment: an int ui, the commenter's image, nickname, comment text and time. ui
 * has a setter but no getter, so it is stored and not read back.
 */
public class CommentItem {
	private int ui;
	private String imgS;
	private String nickname;
	private String comment;
	private String commentTime;

	public void setUi(int ui) {
		this.ui = ui;
	}

	public String getImgS() {
		return imgS;
	}

	public void setImgS(String imgS) {
		this.imgS = imgS;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
}
