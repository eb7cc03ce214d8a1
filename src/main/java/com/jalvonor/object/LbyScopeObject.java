/*
 * Holds one indexed range with an upper bound superValue and a lower bound subValue as ints; the
 * setters store each bound on its own, so nothing here keeps superValue at or above subValue.
 */
package com.jalvonor.object;

import java.io.Serializable;

/**
 * 范围
 */
public class LbyScopeObject implements Serializable {
    private static final long serialVersionUID = -561384528563660080L;
    private int index; //索引
    private int superValue; //上限
    private int subValue; //下限

    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public int getSuperValue() {
        return superValue;
    }
    public void setSuperValue(int superValue) {
        this.superValue = superValue;
    }
    public int getSubValue() {
        return subValue;
    }
    public void setSubValue(int subValue) {
        this.subValue = subValue;
    }
}
