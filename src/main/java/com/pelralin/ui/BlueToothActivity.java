/*
 * Base for screens that need a device. selectDevice asks to turn Bluetooth on if it is off,
 * otherwise opens DeviceListActivity. onActivityResult then turns the returned address into a
 * BluetoothDevice for the subclass's connect.
 */
package com.pelralin.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

/**
 * 需要选择蓝牙设备的界面基类：打开蓝牙、选择设备后调用 connect
 */
public abstract class BlueToothActivity extends BaseActivity {

	/**
	 * These codes tell the enable-Bluetooth result apart from the device-list result.
	 */
	private static final int REQUEST_ENABLE_BT = 2001;
	private static final int REQUEST_CONNECT_DEVICE = 2002;

	protected void selectDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			showToast("蓝牙不可用");
			return;
		}
		if (!adapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
			return;
		}
		startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
	}

	protected abstract void connect(BluetoothDevice device);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling either screen ends the flow without calling connect.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_ENABLE_BT) {
			// After Bluetooth is turned on, selectDevice runs again, so the device list opens
			// next.
			selectDevice();
		} else if (requestCode == REQUEST_CONNECT_DEVICE) {
			// Relies on the list screen putting the address under EXTRA_DEVICE_ADDRESS.
			String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
			connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
		}
	}
}
