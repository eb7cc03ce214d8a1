/*
 * Plain holder for five string values with getters and setters and no logic; every field stays
 * null until its setter is called.
 */
package com.pelralin.database;

public class Qiangdu {
	private String qdbzc,qdjl,qdpjz,qdtdz,qdzxz;

	public String getQdzxz() {
		return qdzxz;
	}

	public void setQdzxz(String qdzxz) {
		this.qdzxz = qdzxz;
	}

	public String getQdpjz() {
		return qdpjz;
	}

	public void setQdpjz(String qdpjz) {
		this.qdpjz = qdpjz;
	}

	public String getQdbzc() {
		return qdbzc;
	}

	public void setQdbzc(String qdbzc) {
		this.qdbzc = qdbzc;
	}

	public String getQdtdz() {
		return qdtdz;
	}

	public void setQdtdz(String qdtdz) {
		this.qdtdz = qdtdz;
	}

	public String getQdjl() {
		return qdjl;
	}

	public void setQdjl(String qdjl) {
		this.qdjl = qdjl;
	}
}
