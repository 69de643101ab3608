/*
 * Plain ad record: id and title identify the linked news item, and imgUrl is the path that
 * AdImageAdapter appends to its prefix.
 */
package com.ixrelin.newsapp.entity;

/**
 * 广告图片
 */
public class Adimg {
	private int id;
	private String title;
	private String imgUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
