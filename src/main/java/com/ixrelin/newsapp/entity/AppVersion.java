/*
 * Plain holder for a server's version info: a numeric versionCode of the same kind as
 * MyApplication.localVersion, a display name and a description, and the URL of the package to
 * download.
 */
package com.ixrelin.newsapp.entity;

/**
 * 服务器上的版本信息
 */
public class AppVersion {
	private int versionCode;
	private String versionName;
	private String versionDesc;
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
