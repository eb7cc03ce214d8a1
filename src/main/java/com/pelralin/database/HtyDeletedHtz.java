/*
 * Holds one row of hty_htz_deleted as HtyDeletedHtzManager writes and reads it: the row id, the
 * cqid and gjid it belongs to, the htz value, its cdIndex position and a scsj time.
 */
package com.pelralin.database;

import java.util.Date;

public class HtyDeletedHtz {
    private Long id;
    private Integer cqid;
    private Long gjid;
    private Integer htz; // 回弹值
    private Integer cdIndex; // 测点次序
    /**
     * HtyDeletedHtzManager never writes or sets this field, so it stays null on the objects it
     * loads.
     */
    private Date scsj;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCqid() {
        return this.cqid;
    }

    public void setCqid(Integer cqid) {
        this.cqid = cqid;
    }

    public Long getGjid() {
        return gjid;
    }

    public void setGjid(Long gjid) {
        this.gjid = gjid;
    }

    public Integer getHtz() {
        return this.htz;
    }

    public void setHtz(Integer htz) {
        this.htz = htz;
    }

    public Date getScsj() {
        return this.scsj;
    }

    public void setScsj(Date scsj) {
        this.scsj = scsj;
    }

    public Integer getCdIndex() {
        return cdIndex;
    }

    public void setCdIndex(Integer cdIndex) {
        this.cdIndex = cdIndex;
    }
}
