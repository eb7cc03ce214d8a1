/*
 * Plain holder for one home-page banner, filled through setters. ViewNewsBanner uses the name as
 * content description and loads img through the image loader.
 */
package com.jalvonor.object;

/**
 * 首页广告：标题、图片、链接、说明
 */
public class Banner {

	private String name;
	private String img;
	private String href;
	private String detail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
