/*
 * Runs a Bluetooth upload session on its own thread and reports to a Handler. It writes a 4-byte
 * start command and waits until the device echoes the same four bytes. It then forwards every
 * further value read as an "htz" int in a MESSAGE_DATA message until close() sets stop. A missing
 * echo or an I/O failure yields a connection-error message, unless the failure follows close().
 */
package com.pelralin.hty;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvonor.service.BluetoothService;
import com.pelralin.hty.activity.HtyCaiyangActivity;

import java.io.IOException;

public class DataUploadThread extends Thread {
	private static final String TAG = "DataUploadThread";
	private Handler handler;
	private BluetoothService service;
	
	private boolean stop ;

	public DataUploadThread(BluetoothService service, Handler handler) {
		this.service = service;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		upload();
	}

	private void upload() {
		try {
			handler.obtainMessage(HtyCaiyangActivity.MESSAGE_SEND_START_CMD).sendToTarget();
			
			byte[] protocol = { 34, 17, 0, 0 };
			service.write(protocol);

			protocol[0] = (byte) ( service.read());
			protocol[1] =  (byte) (service.read());
			protocol[2] = (byte) ( service.read());
			protocol[3] = (byte) (service.read());
			boolean protocolStart = false;
			int times = 30;
			// Slides a 4-byte window forward one byte at a time, checking up to 30 windows before
			// giving up.
			while(times-- > 0){
				if(protocol[0] == 34 && protocol[1] == 17
						&& protocol[2] == 0 && protocol[3] == 0){
					protocolStart = true;
					break;
				}else{
					protocol[0] = protocol[1];
					protocol[1] = protocol[2];
					protocol[2] = protocol[3];
					protocol[3] = (byte) (service.read());
				}
			}
			if (protocolStart) {
				handler.obtainMessage(HtyCaiyangActivity.MESSAGE_START_CY).sendToTarget();
				while (!stop) {
					int htz = service.read();
					Message msg = handler.obtainMessage(HtyCaiyangActivity.MESSAGE_DATA);
					msg.getData().putInt("htz", htz);
					msg.sendToTarget();
				}
			} else {
				Log.e(TAG, "上传协议不正确");
				handler.obtainMessage(HtyCaiyangActivity.MESSAGE_BLUETOOTH_CONNECTION_ERROR).sendToTarget();// 连接错误，退出
			}
		} catch (IOException e) {
			Log.e(TAG, "sockets not created", e);
			// close() sets stop before interrupting, so a read that fails because of close() is
			// not reported as an error.
			if (!stop) {// close() 结束的连接不算断开
				handler.obtainMessage(HtyCaiyangActivity.MESSAGE_BLUETOOTH_CONNECTION_ERROR).sendToTarget();// 连接错误，退出
			}
		}
	}

	public void close(){
		// Waits 200 ms on the calling thread before interrupting, giving the read loop time to see
		// stop.
		synchronized (DataUploadThread.class) {
			stop = true;
			try {
				sleep(200);
			} catch (InterruptedException e) {
			}
			interrupt();
		}
	}
	
}
