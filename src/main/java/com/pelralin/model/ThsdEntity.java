/*
 * Serializable holder for three nullable Double readings and two strings. It has public fields and
 * matching accessors; pj starts as "-" and thz starts null.
 */
package com.pelralin.model;

import java.io.Serializable;

public class ThsdEntity implements Serializable{
	/**
	 * null means the reading is unset, so callers must check before unboxing to double.
	 */
	public Double ths1= null;
	public Double ths2=null;
	public Double ths3=null;
	public String pj="-";
	public String thz;
	public Double getThs1() {
		return ths1;
	}
	public void setThs1(Double ths1) {
		this.ths1 = ths1;
	}
	public Double getThs2() {
		return ths2;
	}
	public void setThs2(Double ths2) {
		this.ths2 = ths2;
	}
	public Double getThs3() {
		return ths3;
	}
	public void setThs3(Double ths3) {
		this.ths3 = ths3;
	}
	public String getPj() {
		return pj;
	}
	public void setPj(String pj) {
		this.pj = pj;
	}
	public String getThz() {
		return thz;
	}
	public void setThz(String thz) {
		this.thz = thz;
	}
	
	
}
