/*
 * Holds one device's four string properties through plain getters and setters, next to string
 * constants for one-letter type codes and model names; no member here checks a field against those
 * constants.
 */
package com.pelralin.model;

public class LRDevice {
	/**
	 * The one-letter codes here and below are plain strings, so callers compare sblx against them
	 * themselves.
	 */
	public static final String PELRALIN_DEV_HTY="H";	
	/**
	 * Model names; yqxh can hold any string, since its setter does no check.
	 */
	public static final String PELRALIN_DEV_XH_HTY_SJ="HT20-A";
	public static final String PELRALIN_DEV_XH_HTY_PT="HT225-A";
	public static final String PELRALIN_DEV_XH_HTY_75="HT75-A";
	
	public static final String PELRALIN_DEV_XH_HTY_450="HT450-A";

	public static final String PELRALIN_DEV_XH_HTY_550="HT550-A";

	public static final String PELRALIN_DEV_GJY="G";
	
	public static final String PELRALIN_DEV_LBY="L";

	
	//编号
	private String yqbh;
	
	//所属仪器型号
	private String yqxh;
	
	//仪器的MAC
	private String mac;
	
	//仪器的类型
	private  String sblx;

	public String getYqxh() {
		return yqxh;
	}

	public void setYqxh(String yqxh) {
		this.yqxh = yqxh;
	}

	public String getYqbh() {
		return yqbh;
	}

	public void setYqbh(String yqbh) {
		this.yqbh = yqbh;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSblx() {
		return sblx;
	}

	public void setSblx(String sblx) {
		this.sblx = sblx;
	}
	
	
}
