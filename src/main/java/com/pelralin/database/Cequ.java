/*
 * Holds one record: a row id and a goujianId, sixteen int readings htz1 to htz16, the doubles
 * htzzx, htzpj and tdz, and several string fields. Most members are plain accessors. setValue
 * reaches the htz setters by number through reflection, so one loop can fill them. Two getters
 * turn the string fields thzpj and thzjs into Double values, so those strings must hold numeric
 * text when read that way.
 */
package com.pelralin.database;

import java.lang.reflect.Method;

public class Cequ{
	private long id;
	private long goujianId;
	/**
	 * The sixteen readings are numbered from 1, which matches the 1-based index setValue expects.
	 */
	private int htz1;
	private int htz2;
	private int htz3;
	private int htz4;
	private int htz5;
	private int htz6;
	private int htz7;
	private int htz8;
	
	private int htz9;
	private int htz10;
	private int htz11;
	private int htz12;
	private int htz13;
	private int htz14;
	private int htz15;
	private int htz16;
	private double htzzx;
	private double htzpj;
	private double tdz;
	private String cequbh;
	private String thz1;
	private String thz2;
	private String thz3;
	private String thzpj;
	private String thzjs;
	private String qdzxs;
	
	public long getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getGoujianId() {
		return goujianId;
	}
	public void setGoujianId(long goujianId) {
		this.goujianId = goujianId;
	}

	
	public int getHtz1() {
		return htz1;
	}
	public void setHtz1(int htz1) {
		this.htz1 = htz1;
	}
	public int getHtz2() {
		return htz2;
	}
	public void setHtz2(int htz2) {
		this.htz2 = htz2;
	}
	public int getHtz3() {
		return htz3;
	}
	public void setHtz3(int htz3) {
		this.htz3 = htz3;
	}	
	public int getHtz4() {
		return htz4;
	}
	public void setHtz4(int htz4) {
		this.htz4 = htz4;
	}
	public int getHtz5() {
		return htz5;
	}
	public void setHtz5(int htz5) {
		this.htz5 = htz5;
	}
	public int getHtz6() {
		return htz6;
	}
	public void setHtz6(int htz6) {
		this.htz6 = htz6;
	}
	public int getHtz7() {
		return htz7;
	}
	public void setHtz7(int htz7) {
		this.htz7 = htz7;
	}
	public int getHtz8() {
		return htz8;
	}
	public void setHtz8(int htz8) {
		this.htz8 = htz8;
	}
	public int getHtz9() {
		return htz9;
	}
	public void setHtz9(int htz9) {
		this.htz9 = htz9;
	}
	public int getHtz10() {
		return htz10;
	}
	public void setHtz10(int htz10) {
		this.htz10 = htz10;
	}
	public int getHtz11() {
		return htz11;
	}
	public void setHtz11(int htz11) {
		this.htz11 = htz11;
	}
	public int getHtz12() {
		return htz12;
	}
	public void setHtz12(int htz12) {
		this.htz12 = htz12;
	}
	public int getHtz13() {
		return htz13;
	}
	public void setHtz13(int htz13) {
		this.htz13 = htz13;
	}
	public int getHtz14() {
		return htz14;
	}
	public void setHtz14(int htz14) {
		this.htz14 = htz14;
	}
	public int getHtz15() {
		return htz15;
	}
	public void setHtz15(int htz15) {
		this.htz15 = htz15;
	}
	public int getHtz16() {
		return htz16;
	}
	public void setHtz16(int htz16) {
		this.htz16 = htz16;
	}
	
	
	public double getHtzzx() {
		return htzzx;
	}
	public void setHtzzx(double htzzx) {
		this.htzzx = htzzx;
	}
	/**
	 * Returns the same htzpj field as getHtzpj.
	 */
	public double getPingjunzhi() {
		return htzpj;
	}
	public double getHtzpj() {
		return htzpj;
	}
	public void setHtzpj(double htzpj) {
		this.htzpj = htzpj;
	}
	public double getTdz() {
		return tdz;
	}
	public void setTdz(double tdz) {
		this.tdz = tdz;
	}
	public String getCequbh() {
		return cequbh;
	}
	public void setCequbh(String cequbh) {
		this.cequbh = cequbh;
	}
	public String getThz1() {
		return thz1;
	}
	public void setThz1(String thz1) {
		this.thz1 = thz1;
	}
	
	public String getThz2() {
		return thz2;
	}
	public void setThz2(String thz2) {
		this.thz2 = thz2;
	}
	public String getThz3() {
		return thz3;
	}
	public void setThz3(String thz3) {
		this.thz3 = thz3;
	}
	
	public String getThzpj() {
		return thzpj;
	}
	public void setThzpj(String thzpj) {
		this.thzpj = thzpj;
	}
	public String getThzjs() {
		return thzjs;
	}
	
	/**
	 * Parses thzpj. For example, "12.5" gives 12.5. Non-numeric text throws NumberFormatException,
	 * and an unset (null) field throws NullPointerException.
	 */
	public Double getPingjuntanhuashendu1() {
		return Double.parseDouble(thzpj);
	}
	/**
	 * Parses thzjs with the same rules: numeric text only, and null throws.
	 */
	public Double getPingjuntanhuashendu2() {
		return Double.parseDouble(thzjs);
	}
	public void setThzjs(String thzjs) {
		this.thzjs = thzjs;
	}
	
	public String getQdzxs() {
		return qdzxs;
	}
	public void setQdzxs(String qdzxs) {
		this.qdzxs = qdzxs;
	}

	// Calls the matching setHtzN setter by reflection.
	public void setValue(int i, int value) {
		// The index is 1-based. setValue(3, 7) finds setHtz3(int) and sets htz3 to 7, while an
		// index outside 1 to 16 finds no method.
		try {
           Method method = Cequ.class.getMethod("setHtz"+i,
    				new Class[] { int.class });
    		// The int is boxed for the reflective call and unboxed again by the int parameter.
    		method.invoke(Cequ.this, value);
		} catch (Exception e) {
			// Every failure, including a missing method, is only printed. The record is left
			// unchanged and the caller gets no error.
			e.printStackTrace();
		}	
	}

	public void setMianxiuzhengzhi(Double mianxiuzhengzhi) {
		
	}
	public void setMianxiuzhenghou(Double mianxiuzhenghou) {
		
	}
	public void setBensongxiuzhengzhi(Double bensongxiuzhengzhi) {
		
	}
	public void setBensongxiuzhenghou(Double bensongxiuzhenghou) {
		
	}
	public void setBensongxiuzhenghouStr(String bensongxiuzhenghou) {
		
	}
	public void setJiaoduxiuzhengzhi(Double jiaoduxiuzhengzhi) {
		
	}
	public void setJiaoduxiuzhenghou(Double jiaoduxiuzhenghou) {
		
	}
	public String getTmp() {
		return null;
	}
	
}
