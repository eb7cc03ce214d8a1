/*
 * Shows paired Bluetooth devices plus any found during a discovery, and returns the chosen
 * device's address to the caller. onCreate registers a receiver for found devices and for the end
 * of discovery, fills the list with bonded devices, and wires the scan button. Every row reaches
 * the screen only through addDevice, which keeps the address list and the shown rows in step.
 * Picking a row cancels discovery and finishes with RESULT_OK; onDestroy cancels discovery and
 * unregisters the receiver.
 */
package com.pelralin.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备列表：已配对和搜索到的设备，点击后返回其地址（EXTRA_DEVICE_ADDRESS）
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	protected BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevicesAdapter;
	/**
	 * Addresses in the same order as the adapter's rows, so a clicked position indexes its address
	 * here; addDevice is the only place either one grows.
	 */
	private final List<String> mAddresses = new ArrayList<String>();
	private boolean mReceiverRegistered;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				setTitle("选择设备");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle("选择设备");
		// Set first, so leaving by Back without a pick reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		mDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView devices = (ListView) findViewById(R.id.devices);
		devices.setAdapter(mDevicesAdapter);
		devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				stopScan();
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling before starting restarts a discovery that is already running.
				stopScan();
				startScan();
			}
		});

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		listDevices();
	}

	/** 列出已配对的设备，并接收搜索到的设备 */
	protected void listDevices() {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);
		mReceiverRegistered = true;
		// Bonded devices are listed before any discovered one, and the duplicate check in
		// addDevice keeps a bonded device from appearing twice when discovery finds it again.
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			addDevice(device);
		}
	}

	protected void startScan() {
		setTitle("正在搜索设备...");
		mBtAdapter.startDiscovery();
	}

	protected void stopScan() {
		mBtAdapter.cancelDiscovery();
	}

	protected void addDevice(BluetoothDevice device) {
		if (device == null || mAddresses.contains(device.getAddress())) {
			return;
		}
		mAddresses.add(device.getAddress());
		mDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null) {
			stopScan();
		}
		if (mReceiverRegistered) {
			unregisterReceiver(mReceiver);
		}
	}
}
