/*
 * Bean for the logged-in user: two long ids; account, name, pass, wtbh and cookie strings; and an
 * int success. Every field has a plain getter and setter and starts at 0 or null.
 */
package com.pelralin.model;

/**
 * 登录用户
 */
public class User {

	private long userId;
	private long customId;
	private String userAccount;
	private String userName;
	private String userPass;
	private String wtbh;
	private String cookie;
	/**
	 * An int rather than a boolean. Nothing here gives its values a meaning, so callers decide how
	 * to read it.
	 */
	private int success;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCustomId() {
		return customId;
	}

	public void setCustomId(long customId) {
		this.customId = customId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getWtbh() {
		return wtbh;
	}

	public void setWtbh(String wtbh) {
		this.wtbh = wtbh;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}
}
