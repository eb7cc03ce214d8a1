/*
 * Keeps one RFCOMM link at a time and reports each step to the handler passed in. connect() starts
 * a ConnectThread that blocks on the socket. When that succeeds, connected() hands the socket to a
 * ConnectedThread that reads until the stream ends, and write() sends through that same thread.
 * mState and both thread fields are shared by the caller and the worker threads, so they change
 * only under the service's monitor.
 */
package com.pelralin.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth (SPP) link in the shape of the Bluetooth chat service: a thread that connects,
 * a thread that keeps the link, and the handler told of each step. The calibration screen reads
 * a start reply and readings byte by byte, so every byte received goes out as its own
 * MESSAGE_READ (arg1 = 1, obj = a one-byte array).
 */
public class BluetoothService {
	private static final String TAG = "print.BluetoothService";
	/**
	 * The serial port profile UUID that the RFCOMM socket is opened against.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0; // 无连接
	/**
	 * Also set after a failed or lost link, so callers can simply call connect() again.
	 */
	public static final int STATE_LISTEN = 1; // 等待连接
	public static final int STATE_CONNECTING = 2; // 正在连接
	public static final int STATE_CONNECTED = 3; // 已连接

	/**
	 * Values for Message.what. MESSAGE_WRITE carries the sent array in obj, and
	 * MESSAGE_STATE_CHANGE carries the new state in arg1.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_LOST = 6;

	/**
	 * Bundle keys for the data attached to the device-name, toast and lost messages.
	 */
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	public static final String LOST = "lost";

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * write() copies this value and the connected thread under the lock, then writes outside it,
	 * so a slow write cannot hold up connect() or stop().
	 */
	private int mState;

	public BluetoothService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Drops any link and waits for connect(). The instruments never connect to the phone, so no
	 * listening socket is opened.
	 */
	public synchronized void start() {
		cancelThreads();
		setState(STATE_LISTEN);
	}

	public synchronized void connect(BluetoothDevice device) {
		// Cancelling first means a new connect closes any attempt still in progress and any live
		// link. Because this method holds the lock, connected() waits until it returns, so
		// STATE_CONNECTING is always reported before STATE_CONNECTED.
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		mConnectThread = null;
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The device name goes out before the STATE_CONNECTED change.
		Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Every caller (start, connect, stop) is synchronized, so the fields are cleared under the
	 * lock.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/** Sends the bytes when connected; otherwise nothing is sent. */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			r = mConnectedThread;
		}
		// If stop() runs between the copy and this call, the socket is already closed; the write
		// then fails and is only logged.
		r.write(out);
	}

	private void connectionFailed() {
		setState(STATE_LISTEN);
		Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, "无法连接设备");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private void connectionLost() {
		setState(STATE_LISTEN);
		Message msg = mHandler.obtainMessage(MESSAGE_LOST);
		Bundle bundle = new Bundle();
		bundle.putString(LOST, "设备连接已断开");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			setName("ConnectThread");
			if (mAdapter != null) {
				// Discovery is stopped first because an ongoing scan slows a connection.
				mAdapter.cancelDiscovery();
			}
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
				// Blocks until connected or until an IOException, which is also what happens when
				// cancel() closes the socket from another thread.
				mmSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				// Closes the half-open socket, then reports STATE_LISTEN plus a toast.
				cancel();
				connectionFailed();
				return;
			}
			synchronized (BluetoothService.this) {
				// If connect() or stop() ran during the blocking connect, the field no longer
				// points here, so the socket is closed instead of handed over.
				if (mConnectThread != this) {
					cancel();
					return;
				}
			}
			connected(mmSocket, mmDevice);
		}

		void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;
		/**
		 * Volatile because cancel() sets it on the caller's thread while run() reads it.
		 */
		private volatile boolean canceled;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				// If this fails, a stream stays null; run() then ends at its first read through
				// the RuntimeException catch and reports a lost link.
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "streams not opened", e);
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				int n;
				// A read of 3 bytes posts three MESSAGE_READ messages, one per byte. A return of
				// -1 ends the loop, as does a closed socket.
				while ((n = mmInStream.read(buffer)) >= 0) {
					for (int i = 0; i < n; i++) {
						mHandler.obtainMessage(MESSAGE_READ, 1, -1, new byte[] { buffer[i] }).sendToTarget();
					}
				}
			} catch (IOException | RuntimeException e) {
				Log.d(TAG, "link closed: " + e.getMessage());
			}
			// A close made by cancel() is not reported as a lost link, but a remote drop or the
			// end of the stream is.
			if (!canceled) {
				connectionLost();
			}
		}

		/**
		 * Runs on the caller's thread, not the reading thread. Failures are logged only, and no
		 * lost message is sent.
		 */
		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
				mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException | RuntimeException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			// The flag is set before closing so that run() sees it when its read fails.
			canceled = true;
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}
}
