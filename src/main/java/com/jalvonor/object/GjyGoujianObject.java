/*
 * Holds one record's data: identifiers, text fields, integer and double values, photo paths and
 * remarks, and lists of GjyCeDianObject points, and it can be serialized and cloned. The static
 * JCFS codes are positions in the JCFS_MC name table, and convertFromMC2Id maps a name back to its
 * code. The static GJLX codes do two jobs: they are positions in GJLX_MC, and they select the
 * bounds that getMax and getMin return. The point lists all start null, and the derived getters
 * count those lists or scan them for a maximum. Setters store values as given with no checks, and
 * clone copies fields shallowly, so the lists are shared.
 */
package com.jalvonor.object;

import java.io.Serializable;
import java.util.List;

public class GjyGoujianObject implements Serializable, Cloneable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable by later builds of this class
     * as long as the value stays the same.
     */
    private static final long serialVersionUID = 1984133803491596128L;
    /**
     * Each JCFS code is also a position in JCFS_MC, so JCFS_PM (1) names the entry JCFS_MC[1].
     */
    public static int JCFS_PM = 1;
    public static int JCFS_BX = 2;
    public static int JCFS_WG = 3;
    public static int JCFS_TX = 4;
    public static int JCFS_GC6 = 5;
    /**
     * The names with and without the 点 suffix are aliases for the same value, so a check against
     * either one gives the same result. The values 5, 6 and 7 point at the last three entries of
     * JCFS_MC.
     */
    public static int JCFS_GC6点 = 5;
    public static int JCFS_GC2 = 6;
    public static int JCFS_GC2点 = 6;
    public static int JCFS_GC3 = 7;
    public static int JCFS_GC3点 = 7;
    /**
     * JCFS_DD is 0, which points at the first entry of JCFS_MC, so a code of 0 always means this
     * entry.
     */
    public static int JCFS_DD = 0;
    /**
     * The table has eight names at positions 0 to 7, and every JCFS value above points into it.
     * Keep this order in step with those constants, because convertFromMC2Id returns positions
     * from this table.
     */
    public static String[] JCFS_MC = {"常规", "剖面", "精细", "网格", "图像", "规程(6点)", "规程(2点)", "规程(3点)"};
    
    /**
     * Because int fields default to 0, a new object has gjlx equal to GJLX_LIANG until setGjlx is
     * called.
     */
    public static int GJLX_LIANG = 0;
    public static int GJLX_BAN = 1;
    public static String[] GJLX_MC = {"梁", "板"};
    
    public GjyGoujianObject()
    {
    }
    
    /**
     * Searches JCFS_MC from the start and returns the position of the first entry that matches
     * exactly with equals; that position is the matching JCFS code. For example, "规程(2点)" sits at
     * position 6 and yields 6, the value of JCFS_GC2. A null argument or any text that does not
     * match an entry exactly returns -1, so callers must check for -1 before using the result as
     * an index.
     */
    public static int convertFromMC2Id(String str)
    {
        for(int i=0;i<JCFS_MC.length;i++)
        {
            if(JCFS_MC[i].equals(str))
            {
                return i;
            }
        }
        return -1;
    }
    
    private Long id;
    private String htyBianhao;
    private String cjsj;
    private String bianhao;
    private String daorushijian;
    private String gjbw;
    private String gjmc;
    private String lc;
    private int gjlx;
    private String jzrq;
    private String lh;
    private int ysmjl;
    private int yhgs;
    private double yhgl;
    private int ysjjj;
    private double zhgl;
    private String qm;
    private String dyh;
    private String sblx;
    private String sbbh;
    private String bbh;
    private int pjhd;
    private int ygjzj;
    private String xzsjcs;
    private String gcmc;
    private String wtbh;
    private String photoPath1;
    private String photoPath2;
    private String photoPath3;
    private String photoRemark1;
    private String photoRemark2;
    private String photoRemark3;
    private int ysjhd;
    private String scrq;
    /**
     * The deleted flag is only stored and returned here; no method in this class reads it.
     */
    private boolean deleted;
    private Long gcid;
    private int smlx;
    
    /**
     * userId and customId are Long, so they stay null until set, unlike the int fields, which
     * start at 0.
     */
    private Long userId;
    
    private Long customId;
    
    public Long getUserId()
    {
        return userId;
    }
    public void setUserId(Long userId)
    {
        this.userId = userId;
    }
    public Long getCustomId()
    {
        return customId;
    }
    public void setCustomId(Long customId)
    {
        this.customId = customId;
    }

    private int xzjzj;
    private int xgjzj;
    private int xsjhd;
    private int xsjjj;
    private int xsmjl;
    private int xhgs;
    private double xhgl;
    private int yzjzj;
    
    /**
     * wd and jd are primitive doubles, so an unset pair reads as 0.0, 0.0 rather than being
     * absent.
     */
    private double wd;
    private double jd;
    
    /**
     * Both point lists start null, and getXcds, getYcds and getMaxHd treat null as empty. The
     * setters keep the reference they are given, so later changes to the caller's list also show
     * up here.
     */
    private List<GjyCeDianObject> xcequs;
    private List<GjyCeDianObject> ycequs = null;
    public List<GjyCeDianObject> getYcequs()
    {
        return ycequs;
    }
    public void setYcequs(List<GjyCeDianObject> ycequs)
    {
        this.ycequs = ycequs;
    }
    public int getYsmjl()
    {
        return ysmjl;
    }
    public void setYsmjl(int ysmjl)
    {
        this.ysmjl = ysmjl;
    }
    
    /**
     * Returns the number of entries in ycequs, or 0 while the list has never been set.
     */
    public int getYcds()
    {
        if(ycequs==null)
        {
            return 0;
        }
        return ycequs.size();
    }
    public int getYhgs()
    {
        return yhgs;
    }
    public void setYhgs(int yhgs)
    {
        this.yhgs = yhgs;
    }
    public double getYhgl()
    {
        return yhgl;
    }
    public void setYhgl(double yhgl)
    {
        this.yhgl = yhgl;
    }
    public int getYsjjj()
    {
        return ysjjj;
    }
    public void setYsjjj(int ysjjj)
    {
        this.ysjjj = ysjjj;
    }
    
    public String getSbbh()
    {
        return sbbh;
    }
    public void setSbbh(String sbbh)
    {
        this.sbbh = sbbh;
    }
    public String getSblx()
    {
        return sblx;
    }
    public void setSblx(String sblx)
    {
        this.sblx = sblx;
    }
    public String getBbh()
    {
        return bbh;
    }
    public void setBbh(String bbh)
    {
        this.bbh = bbh;
    }
    public int getPjhd()
    {
        return pjhd;
    }
    public void setPjhd(int pjhd)
    {
        this.pjhd = pjhd;
    }
    public int getYgjzj()
    {
        return ygjzj;
    }
    public void setYgjzj(int ygjzj)
    {
        this.ygjzj = ygjzj;
    }
    
    public String getGcmc()
    {
        return gcmc;
    }
    public void setGcmc(String gcmc)
    {
        this.gcmc = gcmc;
    }
    public Long getGcid()
    {
        return gcid;
    }
    public void setGcid(Long gcid)
    {
        this.gcid = gcid;
    }
    public String getWtbh()
    {
        return wtbh;
    }
    public void setWtbh(String wtbh)
    {
        this.wtbh = wtbh;
    }
    
    public String getPhotoPath1()
    {
        return photoPath1;
    }
    public void setPhotoPath1(String photoPath1)
    {
        this.photoPath1 = photoPath1;
    }
    public String getPhotoPath2()
    {
        return photoPath2;
    }
    public void setPhotoPath2(String photoPath2)
    {
        this.photoPath2 = photoPath2;
    }
    public String getPhotoPath3()
    {
        return photoPath3;
    }
    public void setPhotoPath3(String photoPath3)
    {
        this.photoPath3 = photoPath3;
    }
    public String getPhotoRemark1()
    {
        return photoRemark1;
    }
    public void setPhotoRemark1(String photoRemark1)
    {
        this.photoRemark1 = photoRemark1;
    }
    public String getPhotoRemark2()
    {
        return photoRemark2;
    }
    public void setPhotoRemark2(String photoRemark2)
    {
        this.photoRemark2 = photoRemark2;
    }
    public String getPhotoRemark3()
    {
        return photoRemark3;
    }
    public void setPhotoRemark3(String photoRemark3)
    {
        this.photoRemark3 = photoRemark3;
    }
    public String getCjsj()
    {
        return cjsj;
    }
    public void setCjsj(String cjsj)
    {
        this.cjsj = cjsj;
    }
    public String getHtyBianhao()
    {
        return htyBianhao;
    }
    public void setHtyBianhao(String htyBianhao)
    {
        this.htyBianhao = htyBianhao;
    }
    
    private String htyMac;
    public String getHtyMac()
    {
        return htyMac;
    }
    public void setHtyMac(String htyMac)
    {
        this.htyMac = htyMac;
    }
    
    /**
     * The FSBZ constants name the two codes, 0 and 1, used with fsbz. setFsbz accepts any int
     * without a range check, and a new object starts at 0, which is FSBZ_WSC.
     */
    private int fsbz;
    public static final int FSBZ_WSC = 0;
    public static final int FSBZ_YSC = 1;
    public int getFsbz()
    {
        return fsbz;
    }
    public void setFsbz(int fsbz)
    {
        this.fsbz = fsbz;
    }
    public String getScrq()
    {
        return scrq;
    }
    public void setScrq(String scrq)
    {
        this.scrq = scrq;
    }
    public double getWd()
    {
        return wd;
    }
    public void setWd(double wd)
    {
        this.wd = wd;
    }
    public double getJd()
    {
        return jd;
    }
    public void setJd(double jd)
    {
        this.jd = jd;
    }
    
    public List<GjyCeDianObject> getXcequs()
    {
        return xcequs;
    }
    
    public void setXcequs(List<GjyCeDianObject> xcequs)
    {
        this.xcequs = xcequs;
    }
    public int getXzjzj()
    {
        return xzjzj;
    }
    public void setXzjzj(int xzjzj)
    {
        this.xzjzj = xzjzj;
    }
    public int getXgjzj()
    {
        return xgjzj;
    }
    public void setXgjzj(int xgjzj)
    {
        this.xgjzj = xgjzj;
    }
    public int getXsjhd()
    {
        return xsjhd;
    }
    public void setXsjhd(int xsjhd)
    {
        this.xsjhd = xsjhd;
    }
    public int getXsjjj()
    {
        return xsjjj;
    }
    public void setXsjjj(int xsjjj)
    {
        this.xsjjj = xsjjj;
    }
    public int getXsmjl()
    {
        return xsmjl;
    }
    public void setXsmjl(int xsmjl)
    {
        this.xsmjl = xsmjl;
    }
    public int getXhgs()
    {
        return xhgs;
    }
    public void setXhgs(int xhgs)
    {
        this.xhgs = xhgs;
    }
    public double getXhgl()
    {
        return xhgl;
    }
    public void setXhgl(double xhgl)
    {
        this.xhgl = xhgl;
    }
    public int getYzjzj()
    {
        return yzjzj;
    }
    public void setYzjzj(int yzjzj)
    {
        this.yzjzj = yzjzj;
    }
    public int getYsjhd()
    {
        return ysjhd;
    }
    public void setYsjhd(int ysjhd)
    {
        this.ysjhd = ysjhd;
    }
    public int getSmlx()
    {
        return smlx;
    }
    public void setSmlx(int smlx)
    {
        this.smlx = smlx;
    }
    /**
     * Returns the largest getHd value in xcequs, starting from 0. A null or empty list, or one
     * where every value is zero or negative, therefore returns 0. For example, hd values 3, 7, 5
     * give 7. Every element must be non-null, because getHd is called on each one.
     */
    public int getMaxHd()
    {
        if(xcequs==null)
        {
            return 0;
        }
        int max = 0;
        for(GjyCeDianObject gjyCeDianObject : xcequs)
        {
            if(gjyCeDianObject.getHd()>max)
            {
                max = gjyCeDianObject.getHd();
            }
        }
        return max;
    }
    
    /**
     * Returns the number of entries in xcequs, or 0 while the list is null; it works the same way
     * getYcds does for ycequs.
     */
    public int getXcds()
    {
        if(xcequs==null)
        {
            return 0;
        }
        return xcequs.size();
    }
    /**
     * xh and yxh start null and are only stored and returned; no method in this class derives
     * anything from them.
     */
    private List<GjyCeDianObject> xh = null;
    private List<GjyCeDianObject> yxh = null;
    public List<GjyCeDianObject> getXh()
    {
        return xh;
    }
    public void setXh(List<GjyCeDianObject> xh)
    {
        this.xh = xh;
    }
    public List<GjyCeDianObject> getYxh()
    {
        return yxh;
    }
    public void setYxh(List<GjyCeDianObject> yxh)
    {
        this.yxh = yxh;
    }
    
    public String getDyh()
    {
        return dyh;
    }
    public void setDyh(String dyh)
    {
        this.dyh = dyh;
    }
    public String getGjbw()
    {
        return gjbw;
    }
    
    public void setGjbw(String gjbw)
    {
        this.gjbw = gjbw;
    }
    
    public int getGjlx()
    {
        return gjlx;
    }
    
    public void setGjlx(int gjlx)
    {
        this.gjlx = gjlx;
    }
    
    public String getGjmc()
    {
        return gjmc;
    }
    
    public void setGjmc(String gjmc)
    {
        this.gjmc = gjmc;
    }
    
    public String getJzrq()
    {
        return jzrq;
    }
    public void setJzrq(String jzrq)
    {
        this.jzrq = jzrq;
    }
    public String getLc()
    {
        return lc;
    }
    public void setLc(String lc)
    {
        this.lc = lc;
    }
    public String getLh()
    {
        return lh;
    }
    public void setLh(String lh)
    {
        this.lh = lh;
    }
    public String getQm()
    {
        return qm;
    }
    public void setQm(String qm)
    {
        this.qm = qm;
    }
    
    public String getXzsjcs()
    {
        return xzsjcs;
    }
    public void setXzsjcs(String xzsjcs)
    {
        this.xzsjcs = xzsjcs;
    }
    public double getZhgl()
    {
        return zhgl;
    }
    public void setZhgl(double zhgl)
    {
        this.zhgl = zhgl;
    }
    public Long getId()
    {
        return id;
    }
    public void setId(Long id)
    {
        this.id = id;
    }
    public String getBianhao()
    {
        return bianhao;
    }
    public void setBianhao(String bianhao)
    {
        this.bianhao = bianhao;
    }
    
    public boolean isDeleted()
    {
        return deleted;
    }
    
    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }
    public void setDaorushijian(String daorushijian)
    {
        this.daorushijian = daorushijian;
    }
    public String getDaorushijian()
    {
        return daorushijian;
    }
    /**
     * Object.clone copies every field shallowly, so the copy shares the same xcequs, ycequs, xh
     * and yxh list objects as the original. Editing one of these lists through either object
     * changes both; assign new lists on the copy if the two must differ.
     */
    @Override
    public GjyGoujianObject clone()
    {
        GjyGoujianObject gjyGoujianObject = null;
        try
        {
            // Because the class implements Cloneable, Object.clone does not throw here. The catch
            // branch only prints the trace and would return null.
            gjyGoujianObject = (GjyGoujianObject) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return gjyGoujianObject;
    }
    /**
     * Shows the record by its bianhao alone, so toString returns null when bianhao has not been
     * set.
     */
    @Override
    public String toString()
    {
        return getBianhao();
    }
    
    /**
     * Picks an upper bound from gjlx by comparing it with the static codes at call time: 8 for
     * GJLX_BAN, 10 for GJLX_LIANG, and 0 for any other code.
     */
    public int getMax()
    {
        if(getGjlx()==GJLX_BAN)
        {
            return 8;
        }
        else  if(getGjlx()==GJLX_LIANG)
        {
            return 10;
        }
        return 0;
    }
    
    /**
     * Lower bound that pairs with getMax: -5 for GJLX_BAN, -7 for GJLX_LIANG, and 0 otherwise. For
     * example, a new object with gjlx 0 gets the range -7 to 10.
     */
    public int getMin()
    {
        if(getGjlx()==GJLX_BAN)
        {
            return -5;
        }
        else  if(getGjlx()==GJLX_LIANG)
        {
            return -7;
        }
        return 0;
    }
}
