/*
 * Holds four values, a Long id that stays null until set and the strings wtbh, gcmc and sfqy, each
 * exposed through a plain getter and setter with no checks.
 */
package com.pelralin.database;

public class Gongcheng {
	private Long  id;
	private String wtbh;
	private String gcmc;
	private String sfqy;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getWtbh() {
		return wtbh;
	}
	public void setWtbh(String wtbh) {
		this.wtbh = wtbh;
	}
	public String getGcmc() {
		return gcmc;
	}
	public void setGcmc(String gcmc) {
		this.gcmc = gcmc;
	}
	public String getSfqy() {
		return sfqy;
	}
	public void setSfqy(String sfqy) {
		this.sfqy = sfqy;
	}
	
	
}
