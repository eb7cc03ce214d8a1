/*
 * Abstract, serializable record of one goujian that subclasses extend. It keeps names, units and
 * dates as text, summary figures such as tuidingzhi, pingjunzhi, biaozhuncha and zuixiaozhi as
 * strings, numeric corrections as Double, and flags telling whether and how a correction was
 * applied. Subclasses supply lingqi, deletion state, data type and ceiqu count.
 * getDadaotongshejidengji combines tuidingzhi and tongshejidengji into a percentage, and the two
 * date getters parse their strings through StringUtil.
 */
package com.jalvonor.object;

import com.jalvonor.util.StringUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * Cloneable lets subclasses use Object.clone, a shallow field copy; the String and Double fields
 * it shares are immutable.
 */
public abstract class BaseGoujianObject implements Serializable, Cloneable {

    /**
     * A fixed serialVersionUID keeps stored serialized objects readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 4763550928620445227L;
    private Long id;
    private String mingcheng;
    private String shigongriqi;
    private String daorushijian;
    private boolean inBidui = false;

    /**
     * 施工单位
     */
    private String shigongdanwei;
    /**
     * 建设单位
     */
    private String jianshedanwei;

    /**
     * Stored as text, so it can hold non-numeric marks; getDadaotongshejidengji treats null, empty
     * and / as no value.
     */
    private String tuidingzhi;
    private String bianhao;
    private String biaozhuncha;
    private String pingjunzhi;
    private String zuixiaozhi;

    /**
     * Boxed Double, so these start as null rather than 0 until a setter assigns them.
     */
    private Double xiuzhengliang; //修正量
    private Double xiuzhengxishu; //修正系数
    private Double lingqixiuzhengliang;

    private String tongshejidengji;
    private boolean tongbuxiuzheng;

    private String tuidingzhiBDXZQ;
    private String qxbh;

    /**
     * 是否已经被修正
     */
    private boolean xiuzheng;

    /**
     * 是否是通过修正系数来计算修正的
     */
    private boolean xizhengByxiuzhengxishu;
    /**
     * 是否是通过修正量来计算修正的
     */
    private boolean xiuzhengByXiuzhengliang;
    /**
     * 是否是通过龄期来计算修正的
     */
    private boolean xiuzhengBylingqi;


    public boolean isXiuzheng() {
        return xiuzheng;
    }

    public void setXiuzheng(boolean xiuzheng) {
        this.xiuzheng = xiuzheng;
    }

    public String getTuidingzhi() {
        return tuidingzhi;
    }

    public void setTuidingzhi(String tuidingzhi) {
        this.tuidingzhi = tuidingzhi;
    }

    public String getBiaozhuncha() {
        return biaozhuncha;
    }

    public void setBiaozhuncha(String biaozhuncha) {
        this.biaozhuncha = biaozhuncha;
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

    public String getBianhao() {
        return bianhao;
    }

    public void setBianhao(String bianhao) {
        this.bianhao = bianhao;
    }

    /**
     * These boolean getters use get rather than is, so their property names follow a different
     * pattern from isXiuzheng and isInBidui.
     */
    public boolean getXiuzhengByXiuzhengliang() {
        return xiuzhengByXiuzhengliang;
    }

    public void setXiuzhengByXiuzhengliang(boolean xiuzhengByXiuzhengliang) {
        this.xiuzhengByXiuzhengliang = xiuzhengByXiuzhengliang;
    }

    public boolean getXiuzhengBylingqi() {
        return xiuzhengBylingqi;
    }

    public void setXiuzhengBylingqi(boolean xiuzhengBylingqi) {
        this.xiuzhengBylingqi = xiuzhengBylingqi;
    }

    public boolean getXizhengByxiuzhengxishu() {
        return xizhengByxiuzhengxishu;
    }

    public void setXizhengByxiuzhengxishu(boolean xizhengByxiuzhengxishu) {
        this.xizhengByxiuzhengxishu = xizhengByxiuzhengxishu;
    }

    public Double getXiuzhengxishu() {
        return xiuzhengxishu;
    }

    public void setXiuzhengxishu(Double xiuzhengxishu) {
        this.xiuzhengxishu = xiuzhengxishu;
    }

    public Double getXiuzhengliang() {
        return xiuzhengliang;
    }

    public void setXiuzhengliang(Double xiuzhengliang) {
        this.xiuzhengliang = xiuzhengliang;
    }

    public boolean getTongbuxiuzheng() {
        return tongbuxiuzheng;
    }

    public void setTongbuxiuzheng(boolean tongbuxiuzheng) {
        this.tongbuxiuzheng = tongbuxiuzheng;
    }

    public String getTongshejidengji() {
        return tongshejidengji;
    }

    /**
     * 获取到达同设计等级百分比
     */
    public String getDadaotongshejidengji() {
        if (tuidingzhi == null || "".equals(tuidingzhi)) {
            return "--";
        }
        if ("/".equals(tuidingzhi)) {
            return "--";
        }
       // Any failure in this block also yields --, for example a non-numeric tuidingzhi, a null
       // tongshejidengji, or a grade that is not a number once C is removed.
       try {
           double tuiding = Double.parseDouble(tuidingzhi);
           // Every C is stripped before parsing, so C30 gives 30.
           double sheji = Double.parseDouble(tongshejidengji.replace("C", ""));
           // Example: tuidingzhi 28.5 with grade C30 gives 28.5 / 30 * 100 = 95.0, which
           // StringUtil.format1 turns into text before % is appended.
           return StringUtil.format1( (tuiding / sheji) * 100) + "%";
       }catch (Exception e){
            return "--";
       }
    }

    public void setTongshejidengji(String tongshejidengji) {
        this.tongshejidengji = tongshejidengji;
    }

    /**
     * Left to subclasses; none of the methods in this class call these abstract methods.
     */
    public abstract String getLingqi();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMingcheng() {
        return mingcheng;
    }

    public void setMingcheng(String mingcheng) {
        this.mingcheng = mingcheng;
    }

    public String getShigongriqi() {
        return shigongriqi;
    }

    /**
     * Parsed on each call from the stored string; the stored text is never replaced by the Date.
     */
    public Date getShigongriqiDate() {
        return StringUtil.formatDate(shigongriqi);
    }

    public void setShigongriqi(String shigongriqi) {
        this.shigongriqi = shigongriqi;
    }

    public String getDaorushijian() {
        return daorushijian;
    }

    public Date getDaorushijianDate() {
        return StringUtil.formatDate(daorushijian);
    }

    public void setDaorushijian(String daorushijian) {
        this.daorushijian = daorushijian;
    }

    public boolean isInBidui() {
        return inBidui;
    }

    public void setInBidui(boolean inBidui) {
        this.inBidui = inBidui;
    }

    public String getShigongdanwei() {
        return shigongdanwei;
    }

    public void setShigongdanwei(String shigongdanwei) {
        this.shigongdanwei = shigongdanwei;
    }

    public String getJianshedanwei() {
        return jianshedanwei;
    }

    public void setJianshedanwei(String jianshedanwei) {
        this.jianshedanwei = jianshedanwei;
    }

    public String getTuidingzhiBDXZQ() {
        return tuidingzhiBDXZQ;
    }

    public void setTuidingzhiBDXZQ(String tuidingzhiBDXZQ) {
        this.tuidingzhiBDXZQ = tuidingzhiBDXZQ;
    }

    public Double getLingqixiuzhengliang() {
        return lingqixiuzhengliang;
    }

    public void setLingqixiuzhengliang(Double lingqixiuzhengliang) {
        this.lingqixiuzhengliang = lingqixiuzhengliang;
    }

    public String getQxbh() {
        return qxbh;
    }

    public void setQxbh(String qxbh) {
        this.qxbh = qxbh;
    }

    /**
     * 是否被删除
     */
    public abstract boolean isDeleted();

    public abstract String getDataType();

    public abstract int getCeiqushu();
}
