/*
 * Describes one cedian of a goujian: its id, owning goujian id, index, cdbh, direction and several
 * integer readings, a hg flag and a six-slot int value array. Identity is the id alone, which both
 * equals and hashCode use, so collections treat points with equal ids as one.
 */
package com.jalvonor.object;

import java.io.Serializable;

public class GjyCeDianObject implements Serializable {

    /**
     * String codes for the hg state, kept apart from the boolean hg field; no code in this class
     * converts between them.
     */
    public static final String HG_YES = "0";
    public static final String HG_NO = "1";
    /**
     * 点id
     */
    private long id;
    private long goujianId;

    /**
     * 点号
     */
    private int index;
    /**
     * 编号
     */
    private String cdbh;
    private int zj;
    private String direction;
    /**
     * 信号
     */
    private int xh;

    private int row;

    /**
     * 是否合格
     */
    private boolean hg;

    private int pc;

    private int[] value;

    private boolean hh;
    private int hd;
    private int wy;

    public int getHd() {
        return hd;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    public int getWy() {
        return wy;
    }

    public void setWy(int wy) {
        this.wy = wy;
    }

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

    public int getZj() {
        return zj;
    }

    public void setZj(int zj) {
        this.zj = zj;
    }

    public boolean isHg() {
        return hg;
    }

    public void setHg(boolean hg) {
        this.hg = hg;
    }

    public void setPc(int pc) {
        this.pc = pc;
    }

    public int getPc() {
        return pc;
    }

    public int[] getValue() {
        return value;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getXh() {
        return xh;
    }

    public void setXh(int xh) {
        this.xh = xh;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setHh(boolean hh) {
        this.hh = hh;
    }

    public boolean isHh() {
        return hh;
    }

    /**
     * The array is created with six slots on first write, so getValue returns null before any
     * setValue call and index must be 0 to 5.
     */
    public void setValue(int index, int value) {
        if (this.value == null) {
            this.value = new int[6];
        }
        this.value[index] = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GjyCeDianObject)) {
            return false;
        }

        GjyCeDianObject object = (GjyCeDianObject) o;

        // Only ids are compared, so two unsaved points that both keep the default id 0 count as
        // equal.
        if (object.id == this.id) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, which matches equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Shared instance with every field at its default, id 0 included, so it equals any other point
     * whose id is 0.
     */
    public static GjyCeDianObject EMPTY_CD = new GjyCeDianObject();
}
