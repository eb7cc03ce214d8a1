/*
 * Exactly two constants exist, so a switch over this type needs only these two cases.
 */
package com.pelralin;

/**
 * 蓝牙连接的设备类型：钢筋仪或数据接入模块
 */
public enum ConnectDeviceType {
	GJY, BLUETOOTH_UPLOAD_DEVICE
}
