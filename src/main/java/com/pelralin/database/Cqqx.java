/*
 * Holds one curve's fields as a plain bean: names and codes as text, strength and range limits,
 * and coefficients csa to csd. Beside the getters and setters it offers derived views: two flags
 * read from text codes, two fields parsed to int, and aliases that return existing fields under
 * other names. No method checks or links fields, so any setter order works.
 */
package com.pelralin.database;

/**
 * 曲线实体
 */
public class Cqqx {
	private int id;
	private String qxName;
	private String qxbh;
	private String bzbh;
	private String bzmc;
	private String sfxz;
	private String bsfs;

	/**
	 * 抗压强度上限
	 */
	private double fcuMax;
	/**
	 * 抗压强度下限
	 */
	private double fcuMin;
	/**
	 * Min and max pairs are set independently; nothing here checks that min is below max.
	 */
	private double rmMin;
	private double rmMax;
	private double dmMin;
	private double dmMax;
	private double csa;
	private double csb;
	private double csc;
	private double csk;
	private double csd;
	private String thxz;
	private String hgfc;
	private String createType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreateType() {
		return createType;
	}

	public void setCreateType(String createType) {
		this.createType = createType;
	}

	public String getHgfc() {
		return hgfc;
	}

	public void setHgfc(String hgfc) {
		this.hgfc = hgfc;
	}

	public String getThxz() {
		return thxz;
	}

	public void setThxz(String thxz) {
		this.thxz = thxz;
	}

	public double getCsa() {
		return csa;
	}

	public void setCsa(double csa) {
		this.csa = csa;
	}

	public double getCsb() {
		return csb;
	}

	public void setCsb(double csb) {
		this.csb = csb;
	}

	public double getCsc() {
		return csc;
	}

	public void setCsc(double csc) {
		this.csc = csc;
	}

	public double getCsk() {
		return csk;
	}

	public void setCsk(double csk) {
		this.csk = csk;
	}

	public double getCsd() {
		return csd;
	}

	public void setCsd(double csd) {
		this.csd = csd;
	}

	public double getFcuMax() {
		return fcuMax;
	}

	public void setFcuMax(double fcuMax) {
		this.fcuMax = fcuMax;
	}

	public double getFcuMin() {
		return fcuMin;
	}

	public void setFcuMin(double fcuMin) {
		this.fcuMin = fcuMin;
	}

	public double getRmMax() {
		return rmMax;
	}

	public void setRmMax(double rmMax) {
		this.rmMax = rmMax;
	}

	public double getRmMin() {
		return rmMin;
	}

	public void setRmMin(double rmMin) {
		this.rmMin = rmMin;
	}

	public double getDmMax() {
		return dmMax;
	}

	public void setDmMax(double dmMax) {
		this.dmMax = dmMax;
	}

	public double getDmMin() {
		return dmMin;
	}

	public void setDmMin(double dmMin) {
		this.dmMin = dmMin;
	}

	public String getBsfs() {
		return bsfs;
	}

	public void setBsfs(String bsfs) {
		this.bsfs = bsfs;
	}

	public String getQxName() {
		return qxName;
	}

	public void setQxName(String qxName) {
		this.qxName = qxName;
	}

	public String getQxbh() {
		return qxbh;
	}
	/**
	 * Same field as getQxbh, so setQxbh changes both results.
	 */
	public String getCode() {
		return qxbh;
	}

	public void setQxbh(String qxbh) {
		this.qxbh = qxbh;
	}

	public String getBzmc() {
		return bzmc;
	}

	public void setBzmc(String bzmc) {
		this.bzmc = bzmc;
	}

	public String getBzbh() {
		return bzbh;
	}

	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}

	public String getSfxz() {
		return sfxz;
	}

	public void setSfxz(String sfxz) {
		this.sfxz = sfxz;
	}

	/**
	 * True only when bsfs is exactly "0"; null or any other text gives false.
	 */
	public boolean isBensong() {
		return "0".equals(bsfs);
	}

	public double getFcuUP() {
		return fcuMax;
	}

	public double getFcuDown() {
		return fcuMin;
	}

	/**
	 * True only when sfxz is exactly "1"; null or "0" gives false.
	 */
	public boolean isXiuzheng() {
		return "1".equals(sfxz);
	}

	/**
	 * getK, getC, getA and getB return csk, csc, csa and csb; csd has no such short getter.
	 */
	public double getK() {
		return csk;
	}

	public double getC() {
		return csc;
	}

	public double getA() {
		return csa;
	}

	public double getB() {
		return csb;
	}

	/**
	 * Parses hgfc on each call, e.g. "2" gives 2; null or non-digit text throws
	 * NumberFormatException.
	 */
	public int getHuiguifangcheng() {
		return Integer.parseInt(hgfc);
	}

	/**
	 * Same parsing rule, applied to thxz.
	 */
	public int getTanhuaxiuzheng() {
		return Integer.parseInt(thxz);
	}
}
