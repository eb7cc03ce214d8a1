/*
 * Runs one background reader that pulls measurement frames from the Bluetooth service and posts
 * each frame as a Message to the Handler given by the caller. getThread() hands out the shared
 * instance, and setHandler() has to be called before start(). close() ends the loop and drops the
 * instance, so the next getThread() builds a new thread, since a Java Thread can be started only
 * once. A frame is two 255 bytes, then a big-endian 16-bit distance, one weight byte and a
 * big-endian 16-bit signal.
 */
package com.pelralin.lby;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvonor.service.BluetoothService;
import com.pelralin.lby.activity.LbyCaiyangActivity;

public class DataUploadThread extends Thread {

	private static DataUploadThread thread;
	private Handler handler;
	private boolean stop;
	private static final String TAG = "DataUploadThread";

	private DataUploadThread() {

	}

	@Override
	public void run() {
		super.run();
		upload();
	}

	private void upload() {
		try {
			handler.obtainMessage(LbyCaiyangActivity.MESSAGE_START_CY).sendToTarget();
			BluetoothService.getService().write(new byte[0]);
			byte[] len = new byte[2];
			while (!stop) {
				int flag = BluetoothService.getService().read();
				Log.d(TAG, flag + "");
				// A wrong first marker byte is skipped and scanning goes on, so the reader can
				// resynchronise on a later frame; a wrong second byte ends the loop instead.
				if (flag != 255) {
					Log.e(TAG, "上传的数据错误，应该是255，实际是：" + flag);
					continue;
				}
				flag = BluetoothService.getService().read();
				if (flag != 255) {
					Log.e(TAG, "上传的数据错误，应该是255， " + "实际是：" + flag);
					break;
				}
				len[0] = (byte) BluetoothService.getService().read();
				len[1] = (byte) BluetoothService.getService().read();
				// Big-endian join, for example bytes 0x01 then 0x2C give (1 << 8) | 44 = 300; the
				// same steps build signal below.
				int distance = (len[0] & 0xff) << 8 | ((len[1] & 0xff) << 0);
				byte weight = (byte) BluetoothService.getService().read();
				len[0] = (byte) BluetoothService.getService().read();
				len[1] = (byte) BluetoothService.getService().read();
				int signal = (len[0] & 0xff) << 8 | ((len[1] & 0xff) << 0);
				Message msg = handler.obtainMessage(LbyCaiyangActivity.MESSAGE_DATA);
				msg.getData().putInt("dqhd", distance);
				msg.getData().putInt("signal", signal);
				// weight is a signed byte, so a raw 0xC8 is widened to -56 here.
				msg.getData().putInt("position_x", weight);
				msg.getData().putInt("position_y", 0);
				msg.sendToTarget();
			}
		} catch (Exception e) {
			Log.e(TAG, "sockets not created", e);
			handler.obtainMessage(LbyCaiyangActivity.MESSAGE_BLUETOOTH_CONNECTION_ERROR).sendToTarget();

		}
	}

	public static DataUploadThread getThread() {
		synchronized (DataUploadThread.class) {
			if (thread == null) {
				thread = new DataUploadThread();
			}
			return thread;
		}
	}

	public static void close() {
		if (thread == null) {
			return;
		}
		synchronized (DataUploadThread.class) {
			// stop is read only at the top of the loop, so the pause gives the current frame time
			// to finish before the interrupt.
			thread.stop = true;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			thread.interrupt();
			thread = null;
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
