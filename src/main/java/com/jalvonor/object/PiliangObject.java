/*
 * Batch variant of BaseGoujianObject whose overrides return fixed values: null data type and
 * lingqi, zero ceiqushu, and never deleted.
 */
package com.jalvonor.object;

/**
 * 批量
 */
public class PiliangObject extends BaseGoujianObject {
    private static final long serialVersionUID = -5076955223744195620L;

    @Override
    public String getDataType() {
        return null;
    }

    @Override
    public String getLingqi() {
        return null;
    }

    @Override
    public int getCeiqushu() {
        return 0;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }
}
