/*
 * Plain comment record with an id, author, content and addTime; addTime is kept as a string, so
 * any ordering or formatting is left to the caller.
 */
package com.ixrelin.newsapp.entity;

/**
 * 新闻评论
 */
public class Comment {
	private int id;
	private String author;
	private String content;
	private String addTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
