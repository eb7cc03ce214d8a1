/*
 * Plain bean for a suggestion with title, mail, phone and content strings. Each getter returns
 * what its setter last stored, or null if nothing was set.
 */
package com.pelralin.model;

/**
 * 建议
 */
public class JianYi {

	private String title;
	private String mail;
	private String phone;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
