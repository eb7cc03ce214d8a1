/*
 * Updates device firmware over Bluetooth from a server and reports each stage to a Handler with
 * the UPDATE_FIRM_* codes. update() reads the device version, picks a model path from it, and
 * fetches the server version, stopping if that is not newer. Otherwise it downloads the image,
 * sends the start command, waits, sends the image in 1024-byte packets, and finishes with an end
 * command whose reply decides success. makePacket and getCRC frame every command with a 0x40 lead
 * byte and a trailing byte sum. The newest instance is kept in a static field so close() can stop
 * it.
 */
package com.pelralin.hty;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvonor.service.BluetoothService;
import com.jalvonor.service.NetworkConnectionException;
import com.pelralin.util.NetUtil;

import java.io.IOException;

import org.bouncycastle.util.encoders.Hex;

public class FirmUpdateThread extends Thread {
	public static final int UPDATE_FIRM_READ_LOCAL_VERSION = 101;// 读取仪器固件版本
	public static final int UPDATE_FIRM_READ_SERVER_VERSION = 102;// 读取服务器固件版本
	public static final int UPDATE_FIRM_NONEED_UPDATE = 103;// 不需要更新固件
	public static final int UPDATE_FIRM_DOWNLOAD_FIRM = 104;// 下载固件
	public static final int UPDATE_FIRM_UPLOAD_FIRM = 105;// 上载固件
	public static final int UPDATE_FIRM_UPDATE_SUCCESS = 108;// 固件更新成功
	public static final int UPDATE_FIRM_UPDATE_FAILED = 109;// 固件更新失败

	/**
	 * Set by each constructor, so close() reaches only the most recently built instance.
	 */
	private static FirmUpdateThread thread;

	private static final String TAG = FirmUpdateThread.class.getName();
	private boolean stop;
	private Handler handler;
	
	// 相对路径：固件文件取自服务器地址设置所指的服务器
	private String versionURL = "update/hty/#xinghao#/version.txt";
	private String firmwareURL = "update/hty/#xinghao#/patch_#version#";
	
	public FirmUpdateThread(Handler handler) {
		this.handler = handler;
		thread = this;
	}

	@Override
	public void run() {
		super.run();
		update();
	}

	private void update() {
		try {
			handler.obtainMessage(UPDATE_FIRM_READ_LOCAL_VERSION).sendToTarget();
			
			String xinghao = "HT225-C";
			int local = readLocalVersion();
			// 0 is also what readLocalVersion returns when the read fails, because the reply
			// buffer then stays zeroed.
			if (local == 0) {
				handler.obtainMessage(UPDATE_FIRM_UPDATE_FAILED).sendToTarget();
				return;
			}
			// The version picks the model path: below 50, 50 to 99 and 100 to 149 each have their
			// own, and 150 or more keeps the default.
			if (local < 50) {
				xinghao = "HT225-C-ZJJG";
			} else if (local < 100) {
				xinghao = "HT225-C-HN";
			} else if (local < 150) {
				xinghao = "HT225-C-LR";
			}
			handler.obtainMessage(UPDATE_FIRM_READ_SERVER_VERSION).sendToTarget();

			int server = readServerVersion(versionURL.replace("#xinghao#", xinghao));
			// Equal versions count as up to date; only a strictly higher server version starts the
			// download.
			if (server <= local) {
				handler.obtainMessage(UPDATE_FIRM_NONEED_UPDATE).sendToTarget();
				return;
			}
			handler.obtainMessage(UPDATE_FIRM_DOWNLOAD_FIRM).sendToTarget();
			
			byte[] firm = readFirmFromServer(firmwareURL.replace("#xinghao#", xinghao).replace(
					"#version#", String.valueOf(server)));
			handler.obtainMessage(UPDATE_FIRM_UPLOAD_FIRM).sendToTarget();
			
			
			if (!startUpdate()) {
				handler.obtainMessage(UPDATE_FIRM_UPDATE_FAILED).sendToTarget();
				return;
			}
			// Adds 2 s to the 3 s already waited in startUpdate before the first data packet.
			Thread.sleep(2000);
			if (!uploadFirm(firm)) {
				handler.obtainMessage(UPDATE_FIRM_UPDATE_FAILED).sendToTarget();
				return;
			}
			if (fileSendFinished()) {
				handler.obtainMessage(UPDATE_FIRM_UPDATE_SUCCESS).sendToTarget();
			}else{
				handler.obtainMessage(UPDATE_FIRM_UPDATE_FAILED).sendToTarget();
			}
		} catch (NetworkConnectionException e) {
			handler.obtainMessage(6).sendToTarget();//连接错误，退出
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private boolean needUpdate(String local, String server) {
		return Float.parseFloat(local) < Float.parseFloat(server);
	}

	private String readLocalXh() {
		makePacket(new byte[] { 0x20 });
		return "HT225-C";
	}

	private int readLocalVersion() {
		byte[] packet = makePacket(new byte[] { 0x11 });
		byte[] datas = new byte[4];
		Log.e(TAG, "读取仪器版本号：" + Hex.toHexString(packet));
		try {
			BluetoothService.getService().write(packet);
			BluetoothService.getService().read(datas);
			Log.e(TAG, "读取仪器版本号结果：" + Hex.toHexString(datas));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The third reply byte, read unsigned, is the version, so it ranges from 0 to 255.
		return datas[2] & 0xFF;
	}

	private boolean startUpdate() {
		byte[] packet = makePacket(new byte[] { 0x13 });
		Log.e(TAG, "发送升级指令：" + Hex.toHexString(packet));
		BluetoothService.getService().write(packet);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Always reports success after a 3 s wait; no reply is read.
		return true;
	}

	private boolean fileSendFinished() {
		byte[] packet = makePacket(new byte[] { 0x17 });
		Log.e(TAG, "发送文件结束指令：" + Hex.toHexString(packet));
		BluetoothService.getService().write(packet);

		byte[] datas = new byte[4];
		try {
			BluetoothService.getService().read(datas);
			Log.e(TAG, "发送文件结束指令结果：" + Hex.toHexString(datas));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Success needs reply byte 1 to be 0x18 and byte 2 to be 0x01; a failed read leaves zeros
		// and so fails.
		if ((datas[1] != 0x18 || datas[2] != 0x01))
			return false;
		return true;
	}

	private int readServerVersion(String url) throws NetworkConnectionException {
		return Integer.parseInt(NetUtil.getStringData(url).trim());
	}

	private byte[] readFirmFromServer(String url)
			throws NetworkConnectionException {
		return NetUtil.getByteData(url);
	}

	private boolean uploadFirm(byte[] firm) {
		// Ceiling division: 2500 bytes give 3 packets of 1024, 1024 and 452 bytes.
		int count = firm.length / 1024;
		if (firm.length % 1024 != 0)
			count += 1;

		byte[] datas = new byte[4];
		for (int i = 0; i < count; i++) {
			Message msg = handler.obtainMessage(UPDATE_FIRM_UPLOAD_FIRM);
			// Progress is sent before each packet is written, so the three-packet case reports 33,
			// 66 and 100.
			msg.getData().putInt("progress", 100*(i+1)/count);
			msg.sendToTarget();
			int offset = i * 1024;
			int length = 1024;
			if (firm.length - offset < 1024)
				length = firm.length - offset;
			// Five header bytes (lead, command, 16-bit big-endian length, sequence number starting
			// at 1), then the data, then one checksum byte.
			byte[] packet = new byte[length + 6];
			packet[0] = 0x40;
			packet[1] = 0x15;
			packet[2] = (byte) ((length >>> 8) & 0xFF);// 高
			packet[3] = (byte) ((length >>> 0) & 0xFF);// 低
			// The sequence number is cut to one byte, so it wraps after 255 packets.
			packet[4] = (byte) (i + 1);
			System.arraycopy(firm, offset, packet, 5, length);
			packet[packet.length - 1] = getCRC(packet, packet.length);
			try {
				Log.e(TAG, "发送数据包：" + Hex.toHexString(packet));
				BluetoothService.getService().write(packet);
				read(datas);
				Log.e(TAG, "发送数据包结果：" + Hex.toHexString(datas));
				// Any reply whose second byte is not 0x16 aborts the whole upload.
				if (datas[1] != 0x16) {
					Log.e(TAG, "发送数据包错误：" + Hex.toHexString(datas));
					return false;
				}
			} catch (IOException e) {
				Log.e(TAG, "", e);
				return false;
			}

		}
		return true;
	}

	private void read(byte[] datas) throws IOException {
		// Discards bytes until a 0x40 lead byte, then fills the rest of the buffer with the bytes
		// that follow it.
		while (true) {
			byte b =  (byte) (BluetoothService.getService().read());
			if (b == 0x40) {
				datas[0] = b;
				for(int i=1;i<datas.length;i++){
					datas[i] = (byte) (BluetoothService.getService().read());
				}
				break;
			} else {
				Log.e(TAG, "错误数据：" + String.valueOf(b));
			}
		}
	}

	public byte[] makePacket(byte[] command) {
		byte[] packet = new byte[command.length + 2];
		packet[0] = 0x40;
		System.arraycopy(command, 0, packet, 1, command.length);
		// The checksum covers the whole packet including its still-zero last byte, so command 0x11
		// gives the packet 0x40 0x11 0x51.
		packet[packet.length - 1] = getCRC(packet, packet.length);
		return packet;
	}

	public byte getCRC(byte[] packet, int len) {
		int num = 0;
		for (int i = 0; i < len; i++) {
			// Bytes are summed signed; the cast keeps only the low 8 bits, which equals an
			// unsigned sum mod 256.
			num += packet[i];
		}
		return (byte) num;
	}

	public static void close() {
		if(thread == null)
			return;
		synchronized (FirmUpdateThread.class) {
			// Sets stop, waits 200 ms, interrupts the thread, then drops the static reference so a
			// second call returns at once.
			thread.stop = true;
			try {
				sleep(200);
			} catch (InterruptedException e) {
			}
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Lets another Handler receive the progress messages of an update that is already running.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
