/*
 * Stand-in for the SPRT Bluetooth printer SDK (a device maker's SDK that is not served), with the
 * members the app calls. It drives no printer: it reports the connection steps to the handler
 * (100 connecting, 101 connected, 103 closed; 102, a failed connection, never happens here) and
 * writes every text it is asked to print to the log under the tag "BluetoothPrinter", where a user
 * reads it with `adb logcat -s BluetoothPrinter` and a test with ShadowLog.
 */
package com.sprt.bluetooth.android;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

public class BluetoothPrinter {
	public static final String TAG = "BluetoothPrinter";

	private final BluetoothDevice device;
	private PrinterType printerType;
	private Handler handler;
	private boolean connected;

	public BluetoothPrinter(BluetoothDevice device) {
		this.device = device;
	}

	public void setCurrentPrintType(PrinterType type) {
		this.printerType = type;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void openConnection() {
		send(100);
		connected = true;
		Log.i(TAG, "connected to " + device.getAddress() + " (" + printerType + ")");
		send(101);
	}

	public void closeConnection() {
		if (connected) {
			connected = false;
			Log.i(TAG, "closed");
			send(103);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/** Resets the printer before a receipt. */
	public void init() {
		Log.i(TAG, "init");
	}

	public void printText(String text) {
		if (connected) {
			Log.i(TAG, text);
		}
	}

	private void send(int what) {
		if (handler != null) {
			handler.obtainMessage(what).sendToTarget();
		}
	}
}
