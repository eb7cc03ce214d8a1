/*
 * Holds one SystemConfigObject in a lazily created single model, and updateSystemConfig replaces
 * it.
 */
package com.jalvonor.model;

import com.jalvonor.object.SystemConfigObject;

public class SystemConfigModel {

    private SystemConfigObject object;

    private SystemConfigModel() {
    }

    private static SystemConfigModel instance;

    public void updateSystemConfig(SystemConfigObject object) {
        this.object = object;
    }

    /**
     * Never returns null: with nothing set, or after a null update, a default SystemConfigObject
     * is created and kept.
     */
    public SystemConfigObject getSystemConfig() {
        if (object == null) {
            object = new SystemConfigObject();
        }
        return object;
    }

    public static SystemConfigModel getModel() {
        if (instance == null) {
            instance = new SystemConfigModel();
        }
        return instance;
    }
}
