/*
 * Plain user record with account, password, nickname and lv; the fields are private, so they are
 * reached only through the accessors.
 */
package com.ixrelin.newsapp.entity;

/**
 * 用户，lv 为 1 时可以发布文章
 */
public class Users {
	private int id;
	private String account;
	private String password;
	private String nickName;
	private int lv;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getLv() {
		return lv;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}
}
