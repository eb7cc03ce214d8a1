/*
 * Holds the sixteen readings of one ceiqu plus the figures derived from them. The qvalue flag
 * picks which of two arrays is live: Integer readings in valueMap or Double readings in qValueMap.
 * getValue, setValue, sorting and the default average all follow that flag. Writes through either
 * setValue drop the cached sorted copy, so the max, min and Cequ getters re-sort on next use, and
 * single-slot writes also record whether the slot changed. The remaining fields are results stored
 * by other code, and tanhuazhiFormat is a standalone rounding helper.
 */
package com.jalvonor.object;

import com.jalvonor.util.DataProcess;

import java.io.Serializable;

public class CeiquObject implements Serializable {
    private static final long serialVersionUID = -4219691390941520860L;
    private long goujianId;
    /**
     * Has sixteen slots from the start. qValueMap stays null until getValue in qvalue mode,
     * getQValue or setValue supplies it.
     */
    private Integer[] valueMap = new Integer[16];
    private Double[] qValueMap=null;
    private boolean qvalue = false;
    /**
     * Per-slot flag set by setValue(int, Number); null entries mean the slot was never written
     * that way.
     */
    private Boolean[] valueChanged = new Boolean[16];
    /**
     * Cached sorted copy. Both setValue methods reset it.
     */
    private Number[] sortedValue = null;

    private Double pingjunzhi;
    private String biduixiuzhenghouStr;
    private String biduixiuzhengqianStr;
    private String bensongxiuzhenghouStr;

    private String tmp;

    private Double biduixiuzhengzhi;
    private Double bensongxiuzhengzhi;

    private Double qiangduzhi;
    private Double tanhuashendu1,tanhuashendu2,tanhuashendu3,tanhuashendu4;
    private Double pingjuntanhuashendu1,pingjuntanhuashendu2;

    private Double jiaoduxiuzhengzhi;
    private Double jiaoduxiuzhenghou;

    private Double mianxiuzhengzhi;
    private Double mianxiuzhenghou;

    public boolean isQvalue() {
        return qvalue;
    }

    public void setQvalue(boolean qvalue) {
        this.qvalue = qvalue;
    }

    /**
     * Returns the live array itself, not a copy, so writes into it bypass the change flags and
     * leave any sorted copy as it was.
     */
    public Number[] getValue() {
        if(isQvalue()) {
            if(qValueMap==null){
                qValueMap = new Double[16];
            }
            return qValueMap;
        }
        return valueMap;
    }
    public Double[] getQValue() {
        if(qValueMap==null){
            qValueMap = new Double[16];
        }
        return qValueMap;
    }

    public void setValue(Number[] value) {
        if(isQvalue()) {
            // The array must match the mode: Double[] when qvalue is true, Integer[] otherwise, or
            // the cast throws ClassCastException. The array is kept as given, not copied.
            qValueMap=(Double[]) value;
        }else {
            valueMap=(Integer[])value;
        }
        sortedValue=null;
    }

    /**
     * index must be 0 to 15 for the default arrays, and value must be a Double in qvalue mode or
     * an Integer otherwise. In qvalue mode qValueMap has to exist first, through getValue,
     * getQValue or setValue(Number[]).
     */
    public void setValue(int index, Number value) {
        if(valueChanged==null){
            valueChanged = new Boolean[16];
        }
        Number oldValue = null;
        if(isQvalue()){
            oldValue=qValueMap[index];
            qValueMap[index]=(Double) value;
        }else{
            oldValue=valueMap[index];
            valueMap[index]=(Integer) value;
        }
        // Compares values. A first write to an empty slot counts as unchanged, and so does writing
        // an equal value over the old one.
        if(oldValue==null||oldValue.equals(value)){
            valueChanged[index]=false;
        }else{
            valueChanged[index]=true;
        }
        sortedValue=null;
    }

    public boolean valueChanged(int index) {
        // Out-of-range indexes and never-written slots read as unchanged rather than throwing.
        if(valueChanged==null||valueChanged.length<=index){
            return false;
        }
        if(valueChanged[index]==null){
            return false;
        }
        return valueChanged[index];
    }

    public Number getMaxValue() {
        Number[] sortedValue = getSortValue();

        // Takes the sorted copy as ascending with sixteen entries, so index 15 is the last one.
        return sortedValue[15];
    }

    public Number getMinValue() {
        Number[] sortedValue = getSortValue();
        return sortedValue[0];
    }

    private Number[] getSortValue() {
        if (sortedValue == null) {
            if(isQvalue()) {
                // Sorts a clone, so the stored readings keep their input order; the result is
                // reused until a setValue call clears it.
                sortedValue = DataProcess.sort(qValueMap.clone());
            }else {
                sortedValue = DataProcess.sort(valueMap.clone());
            }
        }
        return sortedValue;
    }

    public Double getPingjunzhi() {
        // An explicitly set average wins. Setting it back to null returns to the computed average
        // of the live array, which is recomputed on every call and not stored.
        if(pingjunzhi!=null){
            return pingjunzhi;
        }else if(isQvalue()) {
            return DataProcess.averageRm(qValueMap);
        }else {
            return DataProcess.averageRm(valueMap, 3);
        }
    }
    public void setPingjunzhi(Double pingjunzhi){
        this.pingjunzhi=pingjunzhi;
    }

    public Double getQiangduzhi() {
        return qiangduzhi;
    }

    public void setQiangduzhi(Double qiangduzhi) {
        this.qiangduzhi = qiangduzhi;
    }

    public Double getTanhuashendu1() {
        return tanhuashendu1;
    }

    public void setTanhuashendu1(Double tanhuashendu1) {
        this.tanhuashendu1 = tanhuashendu1;
    }

    public Double getTanhuashendu2() {
        return tanhuashendu2;
    }

    public void setTanhuashendu2(Double tanhuashendu2) {
        this.tanhuashendu2 = tanhuashendu2;
    }

    public Double getTanhuashendu3() {
        return tanhuashendu3;
    }

    public void setTanhuashendu3(Double tanhuashendu3) {
        this.tanhuashendu3 = tanhuashendu3;
    }

    public Double getTanhuashendu4() {
        return tanhuashendu4;
    }

    public void setTanhuashendu4(Double tanhuashendu4) {
        this.tanhuashendu4 = tanhuashendu4;
    }

    /**
     * Looks only at tanhuashendu1 to 3 and starts from 0, so it returns 0 when all are null or
     * none is positive; for example, 1.5, null, 2.0 gives 2.0.
     */
    public double getMaxTanhuashendu() {
        double max = 0;
        if(tanhuashendu1!=null&&tanhuashendu1>0){
            max=tanhuashendu1;
        }
        if(tanhuashendu2!=null&&tanhuashendu2>max){
            max=tanhuashendu2;
        }
        if(tanhuashendu3!=null&&tanhuashendu3>max){
            max=tanhuashendu3;
        }
        return max;
    }

    /**
     * Mirror of getMaxTanhuashendu: it starts at 0 and keeps only values below it, so -0.5, -1.0,
     * 0.8 gives -1.0 and all-positive input gives 0.
     */
    public double getMinTanhuashendu() {
        double min = 0;
        if(tanhuashendu1!=null&&tanhuashendu1<0){
            min=tanhuashendu1;
        }
        if(tanhuashendu2!=null&&tanhuashendu2<min){
            min=tanhuashendu2;
        }
        if(tanhuashendu3!=null&&tanhuashendu3<min){
            min=tanhuashendu3;
        }
        return min;
    }

    public Double getPingjuntanhuashendu1() {
        return pingjuntanhuashendu1;
    }

    public void setPingjuntanhuashendu1(Double pingjuntanhuashendu1) {
        this.pingjuntanhuashendu1 = pingjuntanhuashendu1;
    }

    public Double getPingjuntanhuashendu2() {
        return pingjuntanhuashendu2;
    }

    public void setPingjuntanhuashendu2(Double pingjuntanhuashendu2) {
        this.pingjuntanhuashendu2 = pingjuntanhuashendu2;
    }

    public Double getJiaoduxiuzhengzhi() {
        return jiaoduxiuzhengzhi;
    }

    public void setJiaoduxiuzhengzhi(Double jiaoduxiuzhengzhi) {
        this.jiaoduxiuzhengzhi = jiaoduxiuzhengzhi;
    }

    public Double getJiaoduxiuzhenghou() {
        return jiaoduxiuzhenghou;
    }

    public void setJiaoduxiuzhenghou(Double jiaoduxiuzhenghou) {
        this.jiaoduxiuzhenghou = jiaoduxiuzhenghou;
    }

    public Double getMianxiuzhengzhi() {
        return mianxiuzhengzhi;
    }

    public void setMianxiuzhengzhi(Double mianxiuzhengzhi) {
        this.mianxiuzhengzhi = mianxiuzhengzhi;
    }

    public Double getMianxiuzhenghou() {
        return mianxiuzhenghou;
    }

    public void setMianxiuzhenghou(Double mianxiuzhenghou) {
        this.mianxiuzhenghou = mianxiuzhenghou;
    }

    public Double getBensongxiuzhengzhi() {
        return bensongxiuzhengzhi;
    }

    public void setBensongxiuzhengzhi(Double bensongxiuzhengzhi) {
        this.bensongxiuzhengzhi = bensongxiuzhengzhi;
    }

    /**
     * Reads the same field as getBensongxiuzhenghouStr, so the two getters are interchangeable.
     */
    public String getBensongxiuzhenghou() {
        return bensongxiuzhenghouStr;
    }

    public Double getBiduixiuzhengzhi() {
        return biduixiuzhengzhi;
    }

    public void setBiduixiuzhengzhi(Double biduixiuzhengzhi) {
        this.biduixiuzhengzhi = biduixiuzhengzhi;
    }



    public String getBiduixiuzhenghou() {
        return biduixiuzhenghouStr;
    }
    public void setBiduixiuzhenghou(String biduixiuzhenghouStr ) {
        this.biduixiuzhenghouStr = biduixiuzhenghouStr;
    }


    public String getBiduixiuzhengqian() {
        return biduixiuzhengqianStr;
    }

    public void setBiduixiuzhengqian(String biduixiuzhengqianStr ) {
        this.biduixiuzhengqianStr = biduixiuzhengqianStr;
    }
    /**
     * index counts down from the largest: 0 gives the last sorted entry, 2 the third from the end.
     */
    public Number getMaxCequValue(int index){
        return getSortValue()[getSortValue().length-1-index];
    }
    /**
     * index counts up from the smallest, with 0 being the first sorted entry.
     */
    public Number getMinCequValue(int index) {
        return getSortValue()[index];
    }

    public String getBensongxiuzhenghouStr() {
        return bensongxiuzhenghouStr;
    }

    public void setBensongxiuzhenghouStr(String bensongxiuzhenghouStr) {
        this.bensongxiuzhenghouStr = bensongxiuzhenghouStr;
    }

    public String getTmp() {
        return tmp;
    }

    public void setTmp(String tmp) {
        this.tmp = tmp;
    }

    public long getGoujianId() {
        return goujianId;
    }

    public void setGoujianId(long goujianId) {
        this.goujianId = goujianId;
    }

    //按0.5取整：小数部分在(0.25,0.75)取.5，不大于0.25舍去，其余进1
    public static double tanhuazhiFormat(double xiuzhengtanhuazhi) {
        int intPart= (int) xiuzhengtanhuazhi;
        double fraction=(xiuzhengtanhuazhi%1);

        return 0.25<fraction && fraction <0.75 ?intPart+0.5:(fraction<=0.25?intPart+0.0:intPart+1.0);
    }

}
