/*
 * Holds one record of text, number and flag properties, plus an ordered list of CeiquObject
 * entries, and derives a few values from that list. The index-based setters create the list on
 * first use and grow it by one entry per call, so entries have to be filled in index order.
 * getTanhuashengdu and getCeiqushu read the same list to report the largest of the three
 * tanhuashendu values across all entries and the number of entries. Several overridden methods
 * return a fixed null or false, and the rest just expose fields. The class is Serializable, so the
 * entry list is written out with the object.
 */
package com.jalvonor.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field starts at its Java default: null for references, 0 for numbers, false for booleans.
 * The getters return those defaults unchanged, so callers must handle null from any String,
 * Double, Long or Integer property that was never set.
 */
public class GoujianObject extends BaseGoujianObject implements Serializable {
    /**
     * The stream identity used by Java serialization. Changing it makes objects serialized under
     * the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4597329332660144765L;

    /**
     * These are compile-time constants, so callers get their values copied in at compile time. If
     * a value changes, every class that uses it must be recompiled or it keeps the old number.
     */
    public static final int FSBZ_NO = 0;
    public static final int FSBZ_YES = 1;
    public static final int MIAN_BIAOMIAN = 0;
    public static final int MIAN_CEMIAN = 1;
    public static final int MIAN_DIMIAN = 2;
    /**
     * Unlike the int codes above, these are String values, so comparisons against them need equals
     * rather than ==.
     */
    public static final String SDSR_N = "0";
    public static final String SDSR_Y = "1";
    public static final String SDSR_QR = "2";

    private String goujianbianhao;
    private String goujian;
    private String goujianmingcheng;
    private String weituodanwei;
    private String weituobianhao;
    private String gongchengmingcheng;
    private String shejidanwei;       // 设计单位
    private String jianshedanwei;     // 建设单位
    private String shigongdanwei;     // 施工单位
    private String jianlidanwei;      // 监理单位
    private String jiandudanwei;      // 监督单位
    private String shoujiandanwei;    // 受检单位
    private String jianzhengdanwei;   // 见证单位
    private String tongshengchandanwei; // 同生产单位
    private String jianceibianhao;    // 检测编号
    private String jianceibuwei;      // 检测部位
    private String hetongbianhao;     // 合同编号
    private String jianceileibie;     // 检测类别
    private String jianceiyuanyin;    // 检测原因
    private String jianceididian;     // 检测地点
    private String jianceihuanjing;   // 检测环境
    /**
     * As a primitive int this reads 0 until it is set, so an unset value cannot be told apart from
     * an explicit 0.
     */
    private int ceishijiaodu;         // 测试角度
    private String jiaodui;           // 校对
    private String jiancei;           // 检测
    private String fuhe;              // 复核
    private String shenhe;            // 审核
    private String shiyan;            // 试验
    private String hunnituzhonglei;   // 混凝土种类
    private String changganqidingzhi_qian;  // 测试前传感器定值
    private String jisuan;            // 计算
    private String jilu;              // 记录
    private String jiaohe;            // 校核
    private String zhujian;           // 主检
    private String jiandingzhenghao;  // 检定证号
    private String addr;
    /**
     * Boxed Doubles stay null until set, and unboxing an unset value into a double throws
     * NullPointerException.
     */
    private Double xiuzhengxishu;       // 修正系数
    private Double xiuzhengliang;       // 修正量
    private String chuangganqibianhao;
    private String quxianmc;          // 曲线名称
    /**
     * Both ids are boxed Longs, so they are null until assigned rather than 0.
     */
    private Long gcid;
    private Long ceiqiangquxianid;
    private String ldjl;
    /**
     * Only the value 1 counts as true in isBensong; 0, 2 or a negative value all read as false
     * there.
     */
    private int shifobensong;
    private String dadaosheji;
    private String xianchengmiaosu;   // 现场描述
    private String jiandingyouxiaoqi; // 检定有效期
    private String shigongriqi;       // 施工日期
    private String tongshejidengji;   // 同设计等级
    private String weituoriqi;
    private String jiaoyan;           // 校验
    private String fuzhe;             // 负责
    private String jiaozhuriqi;       // 浇筑日期
    private String jisuanriqi;        // 计算日期
    private String changganqidingzhi_hou;
    private String yangpinbianhao;
    private String yuanshijiludanhao;
    private String qiangdujielun;
    private String jianceijieguo_yichang;
    private String jianceijieguo_zhengchang;
    /**
     * The three int states default to 0, the same as an explicit 0, so a record with none of them
     * set cannot be told apart from one set to 0.
     */
    private int ceimianzhuangtai1;    // 测面状态
    private int ceimianzhuangtai2;
    private int ceimianzhuangtai3;
    private String beizhu;            // 备注
    private boolean tongbuxiuzheng;
    private boolean ceiqubiduixiuzheng;
    private String qdpjz;
    private String qdzxz;
    private String jianceishijian;

    private String sdsr;
    private String daorushijian;// 导入时间

    private String htyBianhao;
    private String htyMac;
    private boolean xiuzheng;
    private int customId;
    /**
     * Null until setCeiquObjects or the first index-based setter runs. The index setters,
     * getTanhuashengdu and getCeiqushu all read and change this one list.
     */
    private List<CeiquObject> ceiquObjects;//测区
    private String ceiqiangquxianbianhao;
    /**
     * A new object has fsbz 0, the same number as FSBZ_NO, until setFsbz assigns something else.
     */
    private int fsbz;
    private int tjfs;
    private String scsj; // 上传时间
    /**
     * Primitive doubles that read 0.0 until set, so a missing value looks the same as a real 0.0.
     */
    private double wd;
    private double jd;
    private String photoRemark1;
    private String photoRemark2;
    private String photoRemark3;
    private String photoPath1;
    private String photoPath2;
    private String photoPath3;
    private String userName;
    private int userId;
    /**
     * Boxed, so it stays null until set; unboxing it unchecked throws NullPointerException.
     */
    private Integer minRmIndex;
    private boolean deleted;               // 是否已删除
    private String htyXinghao;          //回弹仪型号
    /**
     * Boxed Integer, so getLdz returns null until a value is assigned.
     */
    private Integer ldz;//率定值

    /**
     * Delegates to getTanhuashengdu, so it gives exactly the same result, including null when no
     * list exists.
     */
    public Double getMaxTanhuashendu() {
        return getTanhuashengdu();
    }

    /**
     * Reads the deleted field of this class, which defaults to false, so a fresh object is not
     * marked deleted.
     */
    @Override
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getCeishijiaodu() {
        return ceishijiaodu;
    }

    public void setCeishijiaodu(int ceishijiaodu) {
        this.ceishijiaodu = ceishijiaodu;
    }

    public String getWeituodanwei() {
        return weituodanwei;
    }

    public void setWeituodanwei(String weituodanwei) {
        this.weituodanwei = weituodanwei;
    }

    public String getWeituobianhao() {
        return weituobianhao;
    }

    public void setWeituobianhao(String weituobianhao) {
        this.weituobianhao = weituobianhao;
    }

    public String getGongchengmingcheng() {
        return gongchengmingcheng;
    }

    public void setGongchengmingcheng(String gongchengmingcheng) {
        this.gongchengmingcheng = gongchengmingcheng;
    }

    public String getShejidanwei() {
        return shejidanwei;
    }

    public void setShejidanwei(String shejidanwei) {
        this.shejidanwei = shejidanwei;
    }

    @Override
    public String getJianshedanwei() {
        return jianshedanwei;
    }

    @Override
    public void setJianshedanwei(String jianshedanwei) {
        this.jianshedanwei = jianshedanwei;
    }

    @Override
    public String getShigongdanwei() {
        return shigongdanwei;
    }

    @Override
    public void setShigongdanwei(String shigongdanwei) {
        this.shigongdanwei = shigongdanwei;
    }

    public String getJianlidanwei() {
        return jianlidanwei;
    }

    public void setJianlidanwei(String jianlidanwei) {
        this.jianlidanwei = jianlidanwei;
    }

    public String getJiandudanwei() {
        return jiandudanwei;
    }

    public void setJiandudanwei(String jiandudanwei) {
        this.jiandudanwei = jiandudanwei;
    }

    public String getShoujiandanwei() {
        return shoujiandanwei;
    }

    public void setShoujiandanwei(String shoujiandanwei) {
        this.shoujiandanwei = shoujiandanwei;
    }

    public String getJianzhengdanwei() {
        return jianzhengdanwei;
    }

    public void setJianzhengdanwei(String jianzhengdanwei) {
        this.jianzhengdanwei = jianzhengdanwei;
    }

    public String getTongshengchandanwei() {
        return tongshengchandanwei;
    }

    public void setTongshengchandanwei(String tongshengchandanwei) {
        this.tongshengchandanwei = tongshengchandanwei;
    }

    public String getJianceibianhao() {
        return jianceibianhao;
    }

    public void setJianceibianhao(String jianceibianhao) {
        this.jianceibianhao = jianceibianhao;
    }

    public String getJianceibuwei() {
        return jianceibuwei;
    }

    public void setJianceibuwei(String jianceibuwei) {
        this.jianceibuwei = jianceibuwei;
    }

    public String getHetongbianhao() {
        return hetongbianhao;
    }

    public void setHetongbianhao(String hetongbianhao) {
        this.hetongbianhao = hetongbianhao;
    }

    public String getJianceileibie() {
        return jianceileibie;
    }

    public void setJianceileibie(String jianceileibie) {
        this.jianceileibie = jianceileibie;
    }

    public String getJianceiyuanyin() {
        return jianceiyuanyin;

    }

    public void setJianceiyuanyin(String jianceiyuanyin) {
        this.jianceiyuanyin = jianceiyuanyin;
    }

    public String getJianceididian() {
        return jianceididian;
    }

    public void setJianceididian(String jianceididian) {
        this.jianceididian = jianceididian;
    }

    public String getJianceihuanjing() {
        return jianceihuanjing;
    }

    public void setJianceihuanjing(String jianceihuanjing) {
        this.jianceihuanjing = jianceihuanjing;
    }

    public String getJiancei() {
        return jiancei;
    }

    public void setJiancei(String jiancei) {
        this.jiancei = jiancei;
    }

    public String getFuhe() {
        return fuhe;
    }

    public void setFuhe(String fuhe) {
        this.fuhe = fuhe;
    }

    public String getShenhe() {
        return shenhe;
    }

    public void setShenhe(String shenhe) {
        this.shenhe = shenhe;
    }

    public String getShiyan() {
        return shiyan;
    }

    public void setShiyan(String shiyan) {
        this.shiyan = shiyan;
    }

    public String getJiaodui() {
        return jiaodui;
    }

    public void setJiaodui(String jiaodui) {
        this.jiaodui = jiaodui;
    }

    public String getFuzhe() {
        return fuzhe;
    }

    public void setFuzhe(String fuzhe) {
        this.fuzhe = fuzhe;
    }

    public String getJisuan() {
        return jisuan;
    }

    public void setJisuan(String jisuan) {
        this.jisuan = jisuan;
    }

    public String getJilu() {
        return jilu;
    }

    public void setJilu(String jilu) {
        this.jilu = jilu;
    }

    public String getJiaohe() {
        return jiaohe;
    }

    public void setJiaohe(String jiaohe) {
        this.jiaohe = jiaohe;
    }

    public String getZhujian() {
        return zhujian;
    }

    public void setZhujian(String zhujian) {
        this.zhujian = zhujian;
    }

    public String getJiandingzhenghao() {
        return jiandingzhenghao;
    }

    public void setJiandingzhenghao(String jiandingzhenghao) {
        this.jiandingzhenghao = jiandingzhenghao;
    }

    /**
     * Returns the stored list itself, so changes a caller makes through it are seen by
     * getCeiqushu, getTanhuashengdu and the index setters.
     */
    public List<CeiquObject> getCeiquObjects() {
        return ceiquObjects;
    }

    /**
     * Keeps the given reference as is. The index setters later call add on it, so an unmodifiable
     * list passed here throws UnsupportedOperationException when an index at or past its size is
     * set. Passing null resets the state, and the next index setter then creates a new ArrayList.
     */
    public void setCeiquObjects(List<CeiquObject> ceiquObjects) {
        this.ceiquObjects = ceiquObjects;
    }

    /**
     * Returns only goujianbianhao, so list and log output shows that value, or null when it has
     * not been set.
     */
    @Override
    public String toString() {
        return goujianbianhao;
    }

    public int getShifobensong() {
        return shifobensong;
    }

    /**
     * Accepts any int without checking, but isBensong reports true only for 1.
     */
    public void setShifobensong(int shifobensong) {
        this.shifobensong = shifobensong;
    }

    public String getCeiqiangquxianbianhao() {
        return ceiqiangquxianbianhao;
    }

    public void setCeiqiangquxianbianhao(String ceiqiangquxianbianhao) {
        this.ceiqiangquxianbianhao = ceiqiangquxianbianhao;
    }

    /**
     * Returns null only when no list exists at all. Otherwise it scans every entry and keeps the
     * largest non-null value among tanhuashendu1, 2 and 3. For example, entries (1.5, null, 2.0)
     * and (3.0, 0.5, null) give 3.0.
     */
    public Double getTanhuashengdu() {
        if (ceiquObjects == null) {
            return null;
        }
        // Starting from 0 means an empty list, a list where every value is null, or a list holding
        // only negative values all return 0.0 rather than null.
        double res = 0;
        for (CeiquObject ceiquObject : ceiquObjects) {
            // Each of the three values is null-checked first, because comparing a null Double with
            // > would unbox it and throw NullPointerException.
            if (ceiquObject.getTanhuashendu1() != null && ceiquObject.getTanhuashendu1() > res) {
                res = ceiquObject.getTanhuashendu1();
            }
            if (ceiquObject.getTanhuashendu2() != null && ceiquObject.getTanhuashendu2() > res) {
                res = ceiquObject.getTanhuashendu2();
            }
            if (ceiquObject.getTanhuashendu3() != null && ceiquObject.getTanhuashendu3() > res) {
                res = ceiquObject.getTanhuashendu3();
            }
        }
        // The primitive result is boxed on return, so any non-null list gives a non-null Double.
        return res;
    }

    @Override
    public String getTongshejidengji() {
        return tongshejidengji;
    }

    @Override
    public void setTongshejidengji(String tongshejidengji) {
        this.tongshejidengji = tongshejidengji;
    }

    public String getWeituoriqi() {
        return weituoriqi;
    }

    public void setWeituoriqi(String weituoriqi) {
        this.weituoriqi = weituoriqi;
    }

    public String getXianchengmiaosu() {
        return xianchengmiaosu;
    }

    public void setXianchengmiaosu(String xianchengmiaosu) {
        this.xianchengmiaosu = xianchengmiaosu;
    }

    public String getYangpinbianhao() {
        return yangpinbianhao;
    }

    public void setYangpinbianhao(String yangpinbianhao) {
        this.yangpinbianhao = yangpinbianhao;
    }

    public String getYuanshijiludanhao() {
        return yuanshijiludanhao;
    }

    public void setYuanshijiludanhao(String yuanshijiludanhao) {
        this.yuanshijiludanhao = yuanshijiludanhao;
    }

    public String getJianceijieguo_yichang() {
        return jianceijieguo_yichang;
    }

    public void setJianceijieguo_yichang(String jianceijieguo_yichang) {
        this.jianceijieguo_yichang = jianceijieguo_yichang;
    }

    public String getJianceijieguo_zhengchang() {
        return jianceijieguo_zhengchang;
    }

    public void setJianceijieguo_zhengchang(String jianceijieguo_zhengchang) {
        this.jianceijieguo_zhengchang = jianceijieguo_zhengchang;
    }

    public String getJianceishijian() {
        return jianceishijian;
    }

    public void setJianceishijian(String jianceishijian) {
        this.jianceishijian = jianceishijian;
    }

    public String getJiandingyouxiaoqi() {
        return jiandingyouxiaoqi;
    }

    public void setJiandingyouxiaoqi(String jiandingyouxiaoqi) {
        this.jiandingyouxiaoqi = jiandingyouxiaoqi;
    }

    public String getJiaoyan() {
        return jiaoyan;
    }

    public void setJiaoyan(String jiaoyan) {
        this.jiaoyan = jiaoyan;
    }

    public String getJiaozhuriqi() {
        return jiaozhuriqi;
    }

    public void setJiaozhuriqi(String jiaozhuriqi) {
        this.jiaozhuriqi = jiaozhuriqi;
    }

    public String getJisuanriqi() {
        return jisuanriqi;
    }

    public void setJisuanriqi(String jisuanriqi) {
        this.jisuanriqi = jisuanriqi;
    }

    public String getQiangdujielun() {
        return qiangdujielun;
    }

    public void setQiangdujielun(String qiangdujielun) {
        this.qiangdujielun = qiangdujielun;
    }

    @Override
    public String getShigongriqi() {
        return shigongriqi;
    }

    @Override
    public void setShigongriqi(String shigongriqi) {
        this.shigongriqi = shigongriqi;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public int getCeimianzhuangtai1() {
        return ceimianzhuangtai1;
    }

    public void setCeimianzhuangtai1(int ceimianzhuangtai1) {
        this.ceimianzhuangtai1 = ceimianzhuangtai1;
    }

    public int getCeimianzhuangtai2() {
        return ceimianzhuangtai2;
    }

    public void setCeimianzhuangtai2(int ceimianzhuangtai2) {
        this.ceimianzhuangtai2 = ceimianzhuangtai2;
    }

    public int getCeimianzhuangtai3() {
        return ceimianzhuangtai3;
    }

    public void setCeimianzhuangtai3(int ceimianzhuangtai3) {
        this.ceimianzhuangtai3 = ceimianzhuangtai3;
    }

    public boolean getCeiqubiduixiuzheng() {
        return ceiqubiduixiuzheng;
    }

    public void setCeiqubiduixiuzheng(boolean ceiqubiduixiuzheng) {
        this.ceiqubiduixiuzheng = ceiqubiduixiuzheng;
    }

    /**
     * Counts list entries, giving 0 when the list is null. Placeholder entries appended by the
     * index setters count even if only one of their values was ever set.
     */
    @Override
    public int getCeiqushu() {
        if (ceiquObjects == null) {
            return 0;
        }
        return ceiquObjects.size();
    }

    public String getChangganqidingzhi_hou() {
        return changganqidingzhi_hou;
    }

    public void setChangganqidingzhi_hou(String changganqidingzhi_hou) {
        this.changganqidingzhi_hou = changganqidingzhi_hou;
    }

    public String getChangganqidingzhi_qian() {
        return changganqidingzhi_qian;
    }

    public void setChangganqidingzhi_qian(String changganqidingzhi_qian) {
        this.changganqidingzhi_qian = changganqidingzhi_qian;
    }

    public String getChuangganqibianhao() {
        return chuangganqibianhao;
    }

    public void setChuangganqibianhao(String chuangganqibianhao) {
        this.chuangganqibianhao = chuangganqibianhao;
    }

    public String getGoujian() {
        return goujian;
    }

    public void setGoujian(String goujian) {
        this.goujian = goujian;
    }

    public String getGoujianbianhao() {
        return goujianbianhao;
    }

    public void setGoujianbianhao(String goujianbianhao) {
        this.goujianbianhao = goujianbianhao;
    }

    public String getGoujianmingcheng() {
        return goujianmingcheng;
    }

    public void setGoujianmingcheng(String goujianmingcheng) {
        this.goujianmingcheng = goujianmingcheng;
    }

    public String getHunnituzhonglei() {
        return hunnituzhonglei;
    }

    public void setHunnituzhonglei(String hunnituzhonglei) {
        this.hunnituzhonglei = hunnituzhonglei;
    }

    /**
     * Creates the list if needed. If quIndex equals the current size, it appends one empty
     * CeiquObject and sets its first value. The index must lie between 0 and the current size:
     * with size 2, index 2 appends and succeeds, but index 3 appends one entry (size becomes 3)
     * and then get(3) throws IndexOutOfBoundsException.
     */
    public void setTanhuashendu1(int quIndex, double value) {
        if (ceiquObjects == null) {
            ceiquObjects = new ArrayList<CeiquObject>();
        }
        // Appends only one entry per call, which is why indices have to be filled in order with no
        // gaps.
        if (quIndex >= ceiquObjects.size()) {
            ceiquObjects.add(new CeiquObject());
        }
        // Reads back through getCeiquObjects, which returns the same list object that was just
        // created or grown.
        getCeiquObjects().get(quIndex).setTanhuashendu1(value);
    }

    /**
     * Same growth rule as setTanhuashendu1, but it writes the second value. getTanhuashengdu
     * includes it in the maximum.
     */
    public void setTanhuashendu2(int quIndex, double value) {
        if (ceiquObjects == null) {
            ceiquObjects = new ArrayList<CeiquObject>();
        }
        if (quIndex >= ceiquObjects.size()) {
            ceiquObjects.add(new CeiquObject());
        }
        getCeiquObjects().get(quIndex).setTanhuashendu2(value);
    }

    /**
     * Same growth rule as setTanhuashendu1, but it writes the third value.
     */
    public void setTanhuashendu3(int quIndex, double value) {
        if (ceiquObjects == null) {
            ceiquObjects = new ArrayList<CeiquObject>();
        }
        if (quIndex >= ceiquObjects.size()) {
            ceiquObjects.add(new CeiquObject());
        }
        getCeiquObjects().get(quIndex).setTanhuashendu3(value);
    }

    /**
     * Uses the same list creation and one-step growth as the tanhuashendu setters. The value is
     * boxed with Double.valueOf and passed, together with ceiIndex unchecked, to the entry's
     * setValue, so any bounds rule for ceiIndex comes from CeiquObject.
     */
    public void setCeiquValue(int quIndex, int ceiIndex, double value) {
        if (ceiquObjects == null) {
            ceiquObjects = new ArrayList<CeiquObject>();
        }
        if (quIndex >= ceiquObjects.size()) {
            ceiquObjects.add(new CeiquObject());
        }
        getCeiquObjects().get(quIndex).setValue(ceiIndex, Double.valueOf(value));
    }

    @Override
    public Double getXiuzhengxishu() {
        return xiuzhengxishu;
    }

    @Override
    public void setXiuzhengxishu(Double xiuzhengxishu) {
        this.xiuzhengxishu = xiuzhengxishu;
    }

    /**
     * Always null here, so callers that branch on the data type must handle null.
     */
    @Override
    public String getDataType() {
        return null;
    }

    @Override
    public Double getXiuzhengliang() {
        return xiuzhengliang;
    }

    @Override
    public void setXiuzhengliang(Double xiuzhengliang) {
        this.xiuzhengliang = xiuzhengliang;
    }

    /**
     * Both lingqi values are fixed at null for this type.
     */
    @Override
    public String getLingqi() {
        return null;
    }

    @Override
    public Double getLingqixiuzhengliang() {
        return null;
    }

    /**
     * Fixed false. The matching setter keeps no state, so this value never changes.
     */
    @Override
    public boolean getXiuzhengBylingqi() {
        return false;
    }

    /**
     * The argument is ignored and no field is written.
     */
    @Override
    public void setXiuzhengBylingqi(boolean xiuzhengBylingqi) {

    }

    /**
     * Stands apart from the xiuzhengliang amount: setting this flag neither sets nor checks that
     * value.
     */
    private boolean xiuzhengByXiuzhengliang;

    @Override
    public boolean getXiuzhengByXiuzhengliang() {
        return xiuzhengByXiuzhengliang;
    }

    @Override
    public void setXiuzhengByXiuzhengliang(boolean xiuzhengByXiuzhengliang) {
        this.xiuzhengByXiuzhengliang = xiuzhengByXiuzhengliang;
    }

    /**
     * Stands apart from the xiuzhengxishu value and from the xiuzhengliang flag; nothing here
     * stops both flags from being true together.
     */
    private boolean xizhengByxiuzhengxishu;

    @Override
    public boolean getXizhengByxiuzhengxishu() {
        return xizhengByxiuzhengxishu;
    }

    @Override
    public void setXizhengByxiuzhengxishu(boolean xizhengByxiuzhengxishu) {
        this.xizhengByxiuzhengxishu = xizhengByxiuzhengxishu;
    }

    public boolean isTongbuxiuzheng() {
        return tongbuxiuzheng;
    }

    @Override
    public void setTongbuxiuzheng(boolean tongbuxiuzheng) {
        this.tongbuxiuzheng = tongbuxiuzheng;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getWd() {
        return wd;
    }

    /**
     * The wd and jd setters store any double without a range check.
     */
    public void setWd(double wd) {
        this.wd = wd;
    }

    public double getJd() {
        return jd;
    }

    public void setJd(double jd) {
        this.jd = jd;
    }

    /**
     * A separate flag from the two mode flags above, so setting it leaves them unchanged.
     */
    @Override
    public boolean isXiuzheng() {
        return xiuzheng;
    }

    @Override
    public void setXiuzheng(boolean xiuzheng) {
        this.xiuzheng = xiuzheng;
    }

    @Override
    public String getDaorushijian() {
        return daorushijian;
    }

    @Override
    public void setDaorushijian(String daorushijian) {
        this.daorushijian = daorushijian;
    }

    public String getDadaosheji() {
        return dadaosheji;
    }

    public void setDadaosheji(String dadaosheji) {
        this.dadaosheji = dadaosheji;
    }

    /**
     * Derived from shifobensong and has no field of its own: true only when that int is exactly 1.
     */
    public boolean isBensong() {
        return shifobensong == 1;
    }

    public int getFsbz() {
        return fsbz;
    }

    /**
     * Any int is stored; nothing restricts it to FSBZ_NO or FSBZ_YES.
     */
    public void setFsbz(int fsbz) {
        this.fsbz = fsbz;
    }

    public int getTjfs() {
        return tjfs;
    }

    public void setTjfs(int tjfs) {
        this.tjfs = tjfs;
    }

    public String getScsj() {
        return scsj;
    }

    public void setScsj(String scsj) {
        this.scsj = scsj;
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

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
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

    /**
     * Declared after its accessors. Java allows this because instance fields are visible
     * throughout the class, and with no initializer it starts null.
     */
    private String picUrl;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Long getCeiqiangquxianid() {
        return ceiqiangquxianid;
    }

    public void setCeiqiangquxianid(Long ceiqiangquxianid) {
        this.ceiqiangquxianid = ceiqiangquxianid;
    }

    public String getQuxianmc() {
        return quxianmc;
    }

    public void setQuxianmc(String quxianmc) {
        this.quxianmc = quxianmc;
    }

    public String getLdjl() {
        return ldjl;
    }

    public void setLdjl(String ldjl) {
        this.ldjl = ldjl;
    }

    public Long getGcid() {
        return gcid;
    }

    public void setGcid(Long gcid) {
        this.gcid = gcid;
    }

    public Integer getMinRmIndex() {
        return minRmIndex;
    }

    /**
     * Takes a boxed value, so null can be stored to clear it.
     */
    public void setMinRmIndex(Integer minRmIndex) {
        this.minRmIndex = minRmIndex;
    }

    public String getSdsr() {
        return sdsr;
    }

    /**
     * Stores any string; nothing limits it to the SDSR_ codes.
     */
    public void setSdsr(String sdsr) {
        this.sdsr = sdsr;
    }

    /**
     * Returns the same field as getCeiqiangquxianbianhao, so the two getters always agree.
     */
    @Override
    public String getQxbh() {
        return ceiqiangquxianbianhao;
    }

    public String getHtyXinghao() {
        return htyXinghao;
    }

    public void setHtyXinghao(String htyXinghao) {
        this.htyXinghao = htyXinghao;
    }

    public Integer getLdz() {
        return ldz;
    }

    /**
     * Accepts null, which getLdz then returns unchanged.
     */
    public void setLdz(Integer ldz) {
        this.ldz = ldz;
    }

}
