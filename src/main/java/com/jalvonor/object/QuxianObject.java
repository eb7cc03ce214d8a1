/*
 * Holds one curve definition: a name, a standard name and number, coefficients A, B, C and K,
 * lower and upper bounds for fcu, rm and dm, and flags for correction and bensong. The type field
 * says whether the curve is given as a table (0) or an expression (1). Identity rests on the
 * nullable id: equals and hashCode read only id, and toString shows only the curve name.
 */
package com.jalvonor.object;

import java.io.Serializable;

/**
 * 曲线
 */
public class QuxianObject implements Serializable {
    public static String QXBH_GUIZHOU = "0851";
    /**
     * Codes for type; a new curve has type 0, the value TYPE_TABLE holds, until setType is called.
     */
    public static int TYPE_TABLE = 0;
    public static int TYPE_EXPRESSION = 1;
    private static final long serialVersionUID = -4518229769204751935L;
    /**
     * Boxed so it can be null before a value is assigned; a null id makes equals false against
     * every other object and hashCode 0.
     */
    private Long id;
    private int huiguifangcheng; //回归方程
    private String quxiangmingcheng; //曲线名称
    private int tanhuaxiuzheng; //碳化修正
    private double coefficientA; //系数A
    private double coefficientB; //系数B
    private double coefficientC; //系数C
    private double coefficientK; //系数K
    /**
     * The bounds are plain ints set independently; this class does not check that an UP value is
     * above its Down value.
     */
    private int fcuUP; //强度上限
    private int fcuDown; //强度下限
    private int rmUP; //回弹值上限
    private int rmDown; //回弹值下限
    private int dmUP;
    private int dmDown;
    private boolean bensong;
    private int type; //类型,0-表格形式，1-公式形式

    private String bzmc; //标准名称
    private String bzbh; //标准编号
    private boolean xiuzheng; //是否需要修正
    private String code; //编号

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getHuiguifangcheng() {
        return huiguifangcheng;
    }

    public void setHuiguifangcheng(int huiguifangcheng) {
        this.huiguifangcheng = huiguifangcheng;
    }

    public int getTanhuaxiuzheng() {
        return tanhuaxiuzheng;
    }

    public void setTanhuaxiuzheng(int tanhuaxiuzheng) {
        this.tanhuaxiuzheng = tanhuaxiuzheng;
    }

    /**
     * getA to getK and their setters read and write coefficientA to coefficientK; the accessor
     * names drop the coefficient prefix.
     */
    public double getA() {
        return coefficientA;
    }

    public void setA(double coefficientA) {
        this.coefficientA = coefficientA;
    }

    public double getB() {
        return coefficientB;
    }

    public void setB(double coefficientB) {
        this.coefficientB = coefficientB;
    }

    public double getC() {
        return coefficientC;
    }

    public void setC(double coefficientC) {
        this.coefficientC = coefficientC;
    }

    public double getK() {
        return coefficientK;
    }

    public void setK(double coefficientK) {
        this.coefficientK = coefficientK;
    }

    public int getFcuDown() {
        return fcuDown;
    }

    public void setFcuDown(int fcuDown) {
        this.fcuDown = fcuDown;
    }

    public int getFcuUP() {
        return fcuUP;
    }

    public void setFcuUP(int fcuUP) {
        this.fcuUP = fcuUP;
    }

    public int getRmDown() {
        return rmDown;
    }

    public void setRmDown(int rmDown) {
        this.rmDown = rmDown;
    }

    public int getRmUP() {
        return rmUP;
    }

    public void setRmUP(int rmUP) {
        this.rmUP = rmUP;
    }

    public int getDmDown() {
        return dmDown;
    }

    public void setDmDown(int dmDown) {
        this.dmDown = dmDown;
    }

    public int getDmUP() {
        return dmUP;
    }

    public void setDmUP(int dmUP) {
        this.dmUP = dmUP;
    }

    public boolean isBensong() {
        return bensong;
    }

    public void setBensong(boolean bensong) {
        this.bensong = bensong;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQuxiangmingcheng() {
        return quxiangmingcheng;
    }

    public void setQuxiangmingcheng(String quxiangmingcheng) {
        this.quxiangmingcheng = quxiangmingcheng;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public boolean isXiuzheng() {
        return xiuzheng;
    }

    public void setXiuzheng(boolean xiuzheng) {
        this.xiuzheng = xiuzheng;
    }

    /**
     * Returns only the curve name, or null if none has been set.
     */
    @Override
    public String toString() {
        return quxiangmingcheng;
    }

    /**
     * Equality is by id only. A curve without an id matches only itself.
     */
    @Override
    public boolean equals(Object obj) {
        // The same instance is always equal to itself, even when id is null.
        if(obj == this) {
            return true;
        }
        // With a null own id, or an argument that is null or not a QuxianObject, the method falls
        // through to false.
        if(id != null && obj instanceof QuxianObject) {
            QuxianObject another = (QuxianObject)obj;
            // Two different curves that both lack an id are not equal; otherwise equal ids match
            // regardless of every other field, so curves with id 7 named X and Y compare equal.
            if(another.getId() == null) {
                return false;
            } else {
                return id.equals(another.getId());
            }
        }
        return false;
    }

    /**
     * Uses only id, matching equals: equal curves share a non-null id and so the same hash, and
     * every curve without an id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
