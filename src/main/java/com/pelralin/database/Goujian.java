/*
 * Holds one Goujian record in memory: identifiers and settings kept mostly as strings, the doubles
 * jd and wd, photo paths and remarks, result strings, and the lists cequLst of CeiquObject and
 * thsdList of ThsdEntity. Most members are getter and setter pairs that store values unchecked, so
 * unset object fields read as null and unset numbers as zero. A few methods derive values:
 * isBensong tests bsfs, getCeishijiaodu and getCeimianzhuangtai1 parse jcjd and jcm as integers,
 * and getCeiqiangquxianbianhao returns qxbh under a second name.
 */
package com.pelralin.database;

import com.jalvonor.object.CeiquObject;
import com.pelralin.model.ThsdEntity;

import java.util.List;

//构件对象
public class Goujian {
    
	private int id;
	private String gjbh;   
	private String gjmc;   
	private String cqgs;   
	/**
	 * Kept as text; getCeimianzhuangtai1 parses it to an int on each call.
	 */
	private String jcm;   
	/**
	 * Kept as text; getCeishijiaodu parses it to an int on each call.
	 */
	private String jcjd;   
	/**
	 * Read by isBensong, where only the exact string "0" counts as false.
	 */
	private String bsfs;   
	private String tjfs;   
	private String jchj2;   
	private String jchj1;   
	private String thsd;   
	private String gcmc;   
	private String gjbw;   
	private String sjqd;   
	private int jcyj;    
	/**
	 * jd and wd are primitive doubles, so they read 0.0 until set rather than null.
	 */
	private double jd;   
	private double wd;   
	private int customId;   
	private String picUrl;  
	private int userId; 
	private String scsj;
	private String jzsj;
	private String ldjl;
	private String qdzxz;
	private String qdpjz;
	private String qdbzc;
	private String qdtdz;
	private String qdjl;
	/**
	 * Package-private with no initial value, so it is null until setCequLst is called.
	 */
	List<CeiquObject> cequLst;//测区列表
	private int fsbz;
	private String jcmc;
	private String jcbh;
	private String gjh;
	private String zxh;
	private String qxbh;	
	private String htyBianhao;
	private String addr;	
	private String photoPath1;
	private String photoPath2;
	private String photoPath3;
	private String photoRemark1;
	private String photoRemark2;
	private String photoRemark3;
	private String htyMac;
	private String cjsj;
	//检测面
	 public static final int MIAN_BIAOMIAN = 0;
     public static final int MIAN_CEMIAN = 1;
     public static final int MIAN_DIMIAN = 2;
    

	 /**
	  * True for any bsfs other than "0", including null, because "0".equals(null) is false; for
	  * example "1" gives true and "0" gives false.
	  */
	 public boolean  isBensong(){
		 return !"0".equals(bsfs);		 
	 }
	 
	    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGjbh() {
		return gjbh;
	}

	public void setGjbh(String gjbh) {
		this.gjbh = gjbh;
	}

	public String getGjmc() {
		return gjmc;
	}

	public void setGjmc(String gjmc) {
		this.gjmc = gjmc;
	}

	public String getCqgs() {
		return cqgs;
	}

	public void setCqgs(String cqgs) {
		this.cqgs = cqgs;
	}

	public String getJcm() {
		return jcm;
	}

	public void setJcm(String jcm) {
		this.jcm = jcm;
	}

	public String getJcjd() {
		return jcjd;
	}
	public int getCeishijiaodu()
	{   
 
		// Integer.parseInt throws NumberFormatException for null, empty or non-integer text such
		// as "45.5"; "45" returns 45.
		return  Integer.parseInt(jcjd);
	
	}
	public int getCeimianzhuangtai1(){
		// Same parsing rule as getCeishijiaodu, applied to jcm, so jcm must hold integer text
		// before this is called.
		return Integer.parseInt(jcm);
	}


	public void setJcjd( String jcjd) {
		this.jcjd = jcjd;
	}

	public String getBsfs() {
		return bsfs;
	}

	public void setBsfs(String bsfs) {
		this.bsfs = bsfs;
	}

	public String getTjfs() {
		return tjfs;
	}

	public void setTjfs(String tjfs) {
		this.tjfs = tjfs;
	}

	public String getJchj2() {
		return jchj2;
	}

	public void setJchj2(String jchj2) {
		this.jchj2 = jchj2;
	}

	public String getJchj1() {
		return jchj1;
	}

	public void setJchj1(String jchj1) {
		this.jchj1 = jchj1;
	}

	public String getThsd() {
		return thsd;
	}

	public void setThsd(String thsd) {
		this.thsd = thsd;
	}

	public String getGcmc() {
		return gcmc;
	}

	public void setGcmc(String gcmc) {
		this.gcmc = gcmc;
	}

	public String getGjbw() {
		return gjbw;
	}

	public void setGjbw(String gjbw) {
		this.gjbw = gjbw;
	}

	public String getSjqd() {
		return sjqd;
	}

	public void setSjqd(String sjqd) {
		this.sjqd = sjqd;
	}

	public int getJcyj() {
		return jcyj;
	}

	public void setJcyj(int jcyj) {
		this.jcyj = jcyj;
	}

	public double getJd() {
		return jd;
	}

	public void setJd(double jd) {
		this.jd = jd;
	}

	public double getWd() {
		return wd;
	}

	public void setWd(double wd) {
		this.wd = wd;
	}

	public int getCustomId() {
		return customId;
	}

	public void setCustomId(int customId) {
		this.customId = customId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getScsj() {
		return scsj;
	}
	public void setScsj(String scsj) {
		this.scsj = scsj;
	}
	public String getJzsj() {
		return jzsj;
	}
	public void setJzsj(String jzsj) {
		this.jzsj = jzsj;
	}
	
	/**
	 * Returns the stored list reference itself, so changes made through it are seen by this
	 * object.
	 */
	public List<CeiquObject> getCequLst() {
		return cequLst;
	}
	public void setCequLst(List<CeiquObject> cequLst) {
		this.cequLst = cequLst;
	}
	
	public String getLdjl() {
		return ldjl;
	}
	public void setLdjl(String ldjl) {
		this.ldjl = ldjl;
	}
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
	public int getFsbz() {
		return fsbz;
	}
	public void setFsbz(int fsbz) {
		this.fsbz = fsbz;
	}

	/**
	 * Also package-private and null until setThsdList is called; it is declared here, among the
	 * methods, rather than with the other fields.
	 */
	List<ThsdEntity> thsdList;

	public List<ThsdEntity> getThsdList() {
		return thsdList;
	}

	public void setThsdList(List<ThsdEntity> thsdList) {
		this.thsdList = thsdList;
	}
 
	public String getJcmc() {
		return jcmc;
	}

	public void setJcmc(String jcmc) {
		this.jcmc = jcmc;
	}

	public String getJcbh() {
		return jcbh;
	}

	public void setJcbh(String jcbh) {
		this.jcbh = jcbh;
	}

	public String getGjh() {
		return gjh;
	}

	public void setGjh(String gjh) {
		this.gjh = gjh;
	}

	public String getZxh() {
		return zxh;
	}

	public void setZxh(String zxh) {
		this.zxh = zxh;
	}

	public String getQxbh() {
		return qxbh;
	}

	/**
	 * Returns the same qxbh field as getQxbh, so setQxbh changes both results.
	 */
	public String getCeiqiangquxianbianhao(){
		return qxbh;
	}
			
	public void setQxbh(String qxbh) {
		this.qxbh = qxbh;
	}
	
	public String getHtyBianhao() {
		return htyBianhao;
	}

	public void setHtyBianhao(String htyBianhao) {
		this.htyBianhao = htyBianhao;
	}
	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
	
	
	public String getPhotoPath1() {
		return photoPath1;
	}

	public void setPhotoPath1(String photoPath1) {
		this.photoPath1 = photoPath1;
	}

	public String getPhotoPath2() {
		return photoPath2;
	}

	public void setPhotoPath2(String photoPath2) {
		this.photoPath2 = photoPath2;
	}

	public String getPhotoPath3() {
		return photoPath3;
	}

	public void setPhotoPath3(String photoPath3) {
		this.photoPath3 = photoPath3;
	}

	
	
	public String getPhotoRemark1() {
		return photoRemark1;
	}

	public void setPhotoRemark1(String photoRemark1) {
		this.photoRemark1 = photoRemark1;
	}

	public String getPhotoRemark2() {
		return photoRemark2;
	}

	public void setPhotoRemark2(String photoRemark2) {
		this.photoRemark2 = photoRemark2;
	}

	public String getPhotoRemark3() {
		return photoRemark3;
	}

	public void setPhotoRemark3(String photoRemark3) {
		this.photoRemark3 = photoRemark3;
	}

	public String getHtyMac() {
		return htyMac;
	}

	public void setHtyMac(String htyMac) {
		this.htyMac = htyMac;
	}

	public String getCjsj() {
		return cjsj;
	}

	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}

	/**
	 * These result values are stored as strings; this class never parses or computes them, so any
	 * formatting is up to whoever sets them.
	 */
	private String tuidingzhi;
	private String tuidingzhiBDXZQ;
	private String pingjunzhi;
	private String zuixiaozhi;
	private String biaozhuncha;
	
	public String getTuidingzhi() {
		return tuidingzhi;
	}

	public void setTuidingzhi(String tuidingzhi) {
		this.tuidingzhi = tuidingzhi;
	}

	public String getTuidingzhiBDXZQ() {
		return tuidingzhiBDXZQ;
	}

	public void setTuidingzhiBDXZQ(String tuidingzhiBDXZQ) {
		this.tuidingzhiBDXZQ = tuidingzhiBDXZQ;
	}

	public String getPingjunzhi() {
		return pingjunzhi;
	}

	public void setPingjunzhi(String pingjunzhi) {
		this.pingjunzhi = pingjunzhi;
	}

	public String getZuixiaozhi() {
		return zuixiaozhi;
	}

	public void setZuixiaozhi(String zuixiaozhi) {
		this.zuixiaozhi = zuixiaozhi;
	}

	public String getBiaozhuncha() {
		return biaozhuncha;
	}

	public void setBiaozhuncha(String biaozhuncha) {
		this.biaozhuncha = biaozhuncha;
	}
}
