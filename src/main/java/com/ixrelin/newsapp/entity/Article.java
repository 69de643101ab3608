/*
 * Holds an article's id, title and content, with no accessors.
 */
package com.ixrelin.newsapp.entity;

public class Article {
	private int id;
	private String title;
	private String content;
}
