package com.mq511.pduser.model;

import java.io.Serializable;

/**
 * Describes an available app update: a version code and name, an update message and the path to
 * fetch it from. The constructor sets all four, and only the path is read back.
 */
public class ApkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int versionCode;
	private String versionName;
	private String updateMsg;
	private String updatePath;

	public ApkInfo(int versionCode, String versionName, String updateMsg, String updatePath) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.updateMsg = updateMsg;
		this.updatePath = updatePath;
	}

	public String getUpdatePath() {
		return updatePath;
	}
}
