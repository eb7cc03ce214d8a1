/*
 * Lists BLE devices by filling DeviceListActivity's scan hooks. listDevices gets the adapter's LE
 * scanner and starts it, and every scan result is passed to addDevice.
 */
package com.pelralin.ui;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * 横屏的低功耗蓝牙（BLE）设备列表：搜索到的设备，点击后返回其地址
 * （键为 DeviceList_LandscapeActivity.EXTRA_DEVICE_ADDRESS）
 */
public class BleDeviceList_LandscapeActivity extends DeviceListActivity {

	private BluetoothLeScanner mScanner;

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// A device can be reported on each advertisement, so addDevice may see it more than
			// once.
			addDevice(result.getDevice());
		}
	};

	@Override
	protected void listDevices() {
		// The scanner is null when Bluetooth is off. In that case startScan and stopScan do
		// nothing.
		mScanner = mBtAdapter.getBluetoothLeScanner();
		startScan();
	}

	@Override
	protected void startScan() {
		if (mScanner != null) {
			setTitle("正在搜索设备...");
			mScanner.startScan(mScanCallback);
		}
	}

	@Override
	protected void stopScan() {
		if (mScanner != null) {
			mScanner.stopScan(mScanCallback);
		}
	}
}
