/*
 * Holds one measuring point of a component: its order index, number, hd value, deviation, xdpc and
 * a pass flag stored as an int code, tied to its component through goujianId.
 */
package com.jalvonor.object;

public class LbyCeDianObject {
    /**
     * Pass is coded 0 and fail 1, so an hg left at the int default of 0 reads as a pass.
     */
    public static final int HG_YES = 0; //合格
    public static final int HG_NO = 1; //不合格
    private long id;
    private long goujianId; //所属构件id
    private int index;
    private String cdbh; //测点编号
    private int hd;
    private int pc; //偏差
    private double xdpc;
    private int hg; //是否合格
    
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public long getGoujianId() {
        return goujianId;
    }
    public void setGoujianId(long goujianId) {
        this.goujianId = goujianId;
    }
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public String getCdbh() {
        return cdbh;
    }
    public void setCdbh(String cdbh) {
        this.cdbh = cdbh;
    }
    public int getHd() {
        return hd;
    }
    public void setHd(int hd) {
        this.hd = hd;
    }
    public int getPc() {
        return pc;
    }
    public void setPc(int pc) {
        this.pc = pc;
    }
    public double getXdpc() {
        return xdpc;
    }
    public void setXdpc(double xdpc) {
        this.xdpc = xdpc;
    }
    public int getHg() {
        return hg;
    }
    public void setHg(int hg) {
        this.hg = hg;
    }
    /**
     * Maps true to HG_YES (0) and false to HG_NO (1); the int overload above stores any value
     * without checking it against these codes.
     */
    public void setHg(boolean hg) {
        if(hg) {
            this.hg = HG_YES;
        } else {
            this.hg = HG_NO;
        }
    }
}
