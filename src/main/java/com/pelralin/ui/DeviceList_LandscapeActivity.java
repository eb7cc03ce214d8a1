package com.pelralin.ui;

/**
 * 横屏的蓝牙设备列表（与 DeviceListActivity 相同，返回 EXTRA_DEVICE_ADDRESS）
 */
public class DeviceList_LandscapeActivity extends DeviceListActivity {
}
