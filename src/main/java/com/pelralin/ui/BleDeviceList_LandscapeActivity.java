package com.pelralin.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横屏的低功耗蓝牙（BLE）设备列表：搜索到的设备，点击后返回其地址
 * （键为 DeviceList_LandscapeActivity.EXTRA_DEVICE_ADDRESS）
 */
public class BleDeviceList_LandscapeActivity extends Activity {

	private BluetoothLeScanner mScanner;
	private ArrayAdapter<String> mDevicesAdapter;
	private final List<String> mAddresses = new ArrayList<String>();

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			addDevice(result.getDevice());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle("选择设备");
		setResult(Activity.RESULT_CANCELED);

		mDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView devices = (ListView) findViewById(R.id.devices);
		devices.setAdapter(mDevicesAdapter);
		devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				stopScan();
				Intent intent = new Intent();
				intent.putExtra(DeviceList_LandscapeActivity.EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopScan();
				startScan();
			}
		});

		mScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		startScan();
	}

	private void startScan() {
		if (mScanner != null) {
			setTitle("正在搜索设备...");
			mScanner.startScan(mScanCallback);
		}
	}

	private void stopScan() {
		if (mScanner != null) {
			mScanner.stopScan(mScanCallback);
		}
	}

	private void addDevice(BluetoothDevice device) {
		if (device == null || mAddresses.contains(device.getAddress())) {
			return;
		}
		mAddresses.add(device.getAddress());
		mDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopScan();
	}
}
