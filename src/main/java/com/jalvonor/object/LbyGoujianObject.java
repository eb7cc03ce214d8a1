/*
 * Holds one component record: project, upload state, location, device number and MAC address,
 * summary values (sjhd, pjhd, zdhd, zxhd, zxbw), up to three photo paths with remarks, and a list
 * of measuring points. The point list is the only input to the two derived getters: getCdxx joins
 * each point's hd into one line of text and getCds counts the points, and both treat a null list
 * as empty. The summary values and hgl are plain stored fields; nothing in this class computes
 * them from the points.
 */
package com.jalvonor.object;

import java.util.List;

public class LbyGoujianObject {
    /**
     * Values for fsbz; since an int field starts at 0, a new object reads as FSBZ_WSC until
     * setFsbz is called.
     */
    public static final int FSBZ_WSC = 0;
    public static final int FSBZ_YSC = 1;
    /**
     * The primitive id defaults to 0, while userId, gclsh, customId and gcid below are boxed Long
     * values that stay null until set.
     */
    private long id;
    /**
     * 用户id
     */
    private Long userId;
    /**
     * 工程流水号
     */
    private Long gclsh;
    private Long customId;
    /**
     * 工程ID
     */
    private Long gcid;
    /**
     * 构件类型索引
     */
    private int gjlxIndex;
    /**
     * 构件类型
     */
    private String gjlx;
    private String wtbh;
    /**
     * 构件名称
     */
    private String gjmc;
    /**
     * 构件编号
     */
    private String gjbh;
    /**
     * 测量方式
     */
    private String clfs;
    /**
     * 上传标志
     */
    private int fsbz;
    private String scrq;
    /**
     * 经度
     */
    private double jd;
    /**
     * 纬度
     */
    private double wd;

    private String htyBianhao;
    private String htyMac; //MAC地址
    private String csrq;
    /**
     * 工程名称
     */
    private String gcmc;
    /**
     * Kept as text exactly as set; it is not recalculated from the hg flags of the points in cd.
     */
    private String hgl; //合格率

    //测点
    private List<LbyCeDianObject> cd;

    /**
     * sjhd, pjhd, zdhd, zxhd and zxbw are stored as given and are not derived from cd, so they can
     * differ from the point values after cd changes.
     */
    private int sjhd;
    private int pjhd;
    private int zdhd;
    private int zxhd;
    private String zxbw;

    /**
     * Kept as a plain string; this class checks no date or time format.
     */
    private String cjsj; //创建时间

    private String lh;
    private String dyh;
    private String lc;

    //照片路径
    private String photoPath1;
    /**
     * Paths 1 to 3 pair by number with photoRemark1 to photoRemark3; each is set on its own and
     * may be null.
     */
    private String photoPath2;
    private String photoPath3;
    //照片说明
    private String photoRemark1;
    private String photoRemark2;
    private String photoRemark3;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getWtbh() {
        return wtbh;
    }
    public void setWtbh(String wtbh) {
        this.wtbh = wtbh;
    }
    public String getGjmc() {
        return gjmc;
    }
    public void setGjmc(String gjmc) {
        this.gjmc = gjmc;
    }
    public int getSjhd() {
        return sjhd;
    }
    public void setSjhd(int sjhd) {
        this.sjhd = sjhd;
    }
    public String getZxbw() {
        return zxbw;
    }
    public void setZxbw(String zxbw) {
        this.zxbw = zxbw;
    }
    public int getZdhd() {
        return zdhd;
    }
    public void setZdhd(int zdhd) {
        this.zdhd = zdhd;
    }
    public int getZxhd() {
        return zxhd;
    }
    public void setZxhd(int zxhd) {
        this.zxhd = zxhd;
    }
    public int getPjhd() {
        return pjhd;
    }
    public void setPjhd(int pjhd) {
        this.pjhd = pjhd;
    }
    public String getHgl() {
        return hgl;
    }
    public void setHgl(String hgl) {
        this.hgl = hgl;
    }
    public String getGjlx() {
        return gjlx;
    }
    public void setGjlx(String gjlx) {
        this.gjlx = gjlx;
    }
    public String getCsrq() {
        return csrq;
    }
    public void setCsrq(String csrq) {
        this.csrq = csrq;
    }
    /**
     * Builds the hd values of cd in list order, separated by " / "; for points with hd 12, 15 and
     * 9 the result is "12 / 15 / 9". A null or empty list gives an empty string, never null.
     */
    public String getCdxx() {
        StringBuffer rst = new StringBuffer("");
        if(this.getCd() != null) {
            if(this.getCd().size() > 0) {
                int count = 0;
                for(LbyCeDianObject cd : this.getCd()) {
                    // The separator goes before every value except the first, so there is no
                    // leading or trailing " / "; a single point gives just its number.
                    if(count != 0) {
                        rst.append(" / ");
                    }
                    rst.append(cd.getHd());
                    count++;
                }
            }
        }

        return rst.toString();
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
    public String getCjsj() {
        return cjsj;
    }
    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }
    public String getHtyBianhao() {
        return htyBianhao;
    }
    public void setHtyBianhao(String htyBianhao) {
        this.htyBianhao = htyBianhao;
    }
    public String getHtyMac() {
        return htyMac;
    }
    public void setHtyMac(String htyMac) {
        this.htyMac = htyMac;
    }
    public int getFsbz() {
        return fsbz;
    }
    public void setFsbz(int fsbz) {
        this.fsbz = fsbz;
    }
    public String getClfs() {
        return clfs;
    }
    public void setClfs(String clfs) {
        this.clfs = clfs;
    }
    public Long getUserId() {
        return userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    public Long getGclsh() {
        return gclsh;
    }
    public void setGclsh(Long gclsh) {
        this.gclsh = gclsh;
    }
    public Long getCustomId() {
        return customId;
    }
    public void setCustomId(Long customId) {
        this.customId = customId;
    }
    public Long getGcid() {
        return gcid;
    }
    public void setGcid(Long gcid) {
        this.gcid = gcid;
    }
    public String getGjbh() {
        return gjbh;
    }
    public void setGjbh(String gjbh) {
        this.gjbh = gjbh;
    }
    public int getGjlxIndex() {
        return gjlxIndex;
    }
    public void setGjlxIndex(int gjlxIndex) {
        this.gjlxIndex = gjlxIndex;
    }
    /**
     * Counts the points in cd, returning 0 instead of failing when no list has been set.
     */
    public int getCds() {
        if(this.cd == null) {
            return 0;
        }
        return this.cd.size();
    }
    /**
     * Returns the stored list itself, so adding or removing points through it changes what getCdxx
     * and getCds report.
     */
    public List<LbyCeDianObject> getCd() {
        return cd;
    }
    /**
     * Stores the given reference without copying; null is allowed and makes getCds return 0 and
     * getCdxx return an empty string.
     */
    public void setCd(List<LbyCeDianObject> cd) {
        this.cd = cd;
    }
    public String getGcmc() {
        return gcmc;
    }
    public void setGcmc(String gcmc) {
        this.gcmc = gcmc;
    }
    public String getScrq() {
        return scrq;
    }
    public void setScrq(String scrq) {
        this.scrq = scrq;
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
    public String getLh() {
        return lh;
    }
    public void setLh(String lh) {
        this.lh = lh;
    }
    public String getDyh() {
        return dyh;
    }
    public void setDyh(String dyh) {
        this.dyh = dyh;
    }
    public String getLc() {
        return lc;
    }
    public void setLc(String lc) {
        this.lc = lc;
    }
}
