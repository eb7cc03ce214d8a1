/*
 * Plain holder for a curve list item's id and title strings. Both are null until set.
 */
package com.pelralin.model;

/**
 * 曲线列表项：编号与名称
 */
public class Content {

	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
