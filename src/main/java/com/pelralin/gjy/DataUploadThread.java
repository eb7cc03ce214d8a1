/*
 * Background reader that turns the Bluetooth byte stream into Handler messages. One process-wide
 * instance comes from getThread, needs setHandler before start, and is ended by close, which sets
 * stop, waits, interrupts and drops the instance so the next getThread builds a fresh one. upload
 * first syncs on a 255 then 254 byte pair, reads one short frame describing the component and
 * posts it, then loops over frames that begin with 0xFF until stop is set.
 */
package com.pelralin.gjy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvonor.service.BleBluetoothService;
import com.pelralin.ui.GjyCaiyangActivity;
import com.pelralin.ui.GjyMainActivity;

/**
 * 从蓝牙模块读取上传的数据，并通过Handler转发
 */
public class DataUploadThread extends Thread {
    private static final String TAG = "DataUploadThread";
    /**
     * Shared instance, created and cleared only under the class lock in getThread and close.
     */
    private static DataUploadThread thread;
    private Handler handler;
    /**
     * Set by close; the read loop checks it before each frame.
     */
    private boolean stop;

    private DataUploadThread() {
    }

    @Override
    public void run() {
        super.run();
        upload();
    }

    /**
     * 上传
     */
    private void upload() {
        try {
            BleBluetoothService.getService().write(new byte[]{});
            BleBluetoothService.getService().setCharacteristicNotification(true);
            //循环读取255、254，最多尝试50次
            boolean isCheckOK = false;
            // Each attempt consumes one byte, or two when the first is 255; the byte after 255 is
            // discarded if it is not 254. For the stream 7, 255, 254, attempt one logs 7 and
            // attempt two succeeds.
            int tries = 50;
            while (tries-- > 0) {
                int readByte = BleBluetoothService.getService().read();
                if (readByte == 255) {
                    if ((readByte = BleBluetoothService.getService().read()) == 254) {
                        isCheckOK = true;
                        break;
                    } else {
                        Log.e(TAG, "上传的数据错误，应该是254，" + " 实际是：" + readByte);
                    }
                } else {
                    Log.e(TAG, "上传的数据错误，应该是255，" + "实际是：" + readByte);
                }
            }
            // After 50 failed attempts the error message is posted and the thread ends without
            // entering the read loop.
            if (!isCheckOK) {
                handler.obtainMessage(BleBluetoothService.MESSAGE_DATA_ERROR).sendToTarget();
                return;
            }
            //短帧
            int index = 0;
            int head = BleBluetoothService.getService().read();
            final byte[] deviceNameBytes = new byte[12];
            while (index < 12) {
                deviceNameBytes[index++] = (byte) BleBluetoothService.getService().read();
            }
            // Decoded with the platform default charset; trim strips padding and control
            // characters at both ends.
            String deviceName = new String(deviceNameBytes).trim();
            int param1 = BleBluetoothService.getService().read();
            int param2 = BleBluetoothService.getService().read();
            int param3 = BleBluetoothService.getService().read();
            // An interrupt during this pause is only printed, and reading goes on.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            int param4 = BleBluetoothService.getService().read();
            int param5 = BleBluetoothService.getService().read();
            //发送短帧数据
            Message tMessage = handler.obtainMessage(GjyMainActivity.MESSAGE_GJ_DATA);
            final Bundle tBundle = tMessage.getData();
            tBundle.putInt("smlx", head);
            tBundle.putString("gjmc", deviceName);
            tBundle.putInt("gjlx", param1);
            tBundle.putInt("xsjhd", param2);
            tBundle.putInt("ysjhd", param3);
            tBundle.putInt("xzjzj", param4);
            tBundle.putInt("yzjzj", param5);
            tMessage.sendToTarget();

            // Every frame starts with 0xFF; the next byte selects a status notice (0xFD), a
            // completed step (0xFC) or a measurement (0xFF).
            while (!stop) {
                int readByte = BleBluetoothService.getService().read();
                if (readByte == 0xFF) {
                    readByte = BleBluetoothService.getService().read();
                    //状态通知
                    if (readByte == 0xFD) {
                        //休眠
                        readByte = BleBluetoothService.getService().read();
                        if (readByte == 1) {
                            handler.obtainMessage(GjyCaiyangActivity.MESSAGE_DATA_CANCEL).sendToTarget();
                        }
                        //唤醒
                        else if (readByte == 2) {
                            handler.obtainMessage(GjyCaiyangActivity.MESSAGE_DATA_SAVE).sendToTarget();
                        }
                        //复位中
                        else if (readByte == 3) {
                            handler.obtainMessage(GjyCaiyangActivity.MESSAGE_DATA_CHANGE_DIRECTION).sendToTarget();
                            // Statuses 3, 4 and 5 post their message and go straight to the next
                            // frame.
                            continue;
                        }
                        //从Flash载入数据
                        else if (readByte == 4) {
                            tMessage = handler.obtainMessage(GjyCaiyangActivity.MESSAGE_DATA_TX_DELETE);
                            // Status 4 carries one extra byte, posted as row.
                            tMessage.getData().putInt("row", BleBluetoothService.getService().read());
                            tMessage.sendToTarget();
                            continue;
                        }
                        //开机
                        else if (readByte == 5) {
                            handler.obtainMessage(GjyCaiyangActivity.MESSAGE_DATA_TX_RETURN).sendToTarget();
                            continue;
                        }
                    }

                    //步骤1项测量完成
                    if (readByte == 0xFC) {
                        //发送测量完成
                        tMessage = handler.obtainMessage(GjyCaiyangActivity.MESSAGE_DATA_TX_ENTER);
                        Bundle completeBundle = tMessage.getData();
                        // The completion frame carries two more bytes: the direction, then the
                        // row.
                        completeBundle.putInt("direction", BleBluetoothService.getService().read());
                        completeBundle.putInt("row", BleBluetoothService.getService().read());
                        tMessage.sendToTarget();
                        continue;
                    }

                    //发送测量的数据使用255作为开始
                    if (readByte != 0xFF) {
                        Log.e(TAG, "上传的数据错误，应该是255，" + " 实际是：" + readByte);
                        // Any other second byte ends the thread here, without posting a message to
                        // the handler.
                        return;
                    }

                    //位移
                    byte[] sByte = new byte[2];
                    sByte[0] = (byte) BleBluetoothService.getService().read();
                    sByte[1] = (byte) BleBluetoothService.getService().read();
                    // Big-endian unsigned 16-bit value: the bytes 0x01, 0x2C give 256 + 44 = 300.
                    int wy = ((sByte[0] & 0xff) << 8) + ((sByte[1] & 0xff) << 0);
                    //信号
                    readByte = BleBluetoothService.getService().read();
                    // The byte cast makes the signal signed, so a raw 200 is posted as -56, while
                    // the other single-byte fields stay in 0 to 255.
                    byte xinhao = (byte) readByte;
                    //坐标
                    readByte = BleBluetoothService.getService().read();
                    int zuobiao = readByte;
                    //gjwy
                    sByte[0] = (byte) BleBluetoothService.getService().read();
                    sByte[1] = (byte) BleBluetoothService.getService().read();
                    int gjwy = ((sByte[0] & 0xff) << 8) + ((sByte[1] & 0xff) << 0);
                    //gjhd
                    readByte = BleBluetoothService.getService().read();
                    int gjhd = readByte;
                    readByte = BleBluetoothService.getService().read();
                    int sshd = readByte;

                    Message measureMessage = handler.obtainMessage(GjyCaiyangActivity.MESSAGE_CQ_DATA);
                    Bundle resultBundle = measureMessage.getData();
                    resultBundle.putInt("wy", wy);
                    resultBundle.putInt("xinhao", xinhao);
                    resultBundle.putInt("zuobiao", zuobiao);
                    resultBundle.putInt("gjhd", gjhd);
                    resultBundle.putInt("gjwy", gjwy);
                    resultBundle.putInt("sshd", sshd);
                    measureMessage.sendToTarget();
                } else {
                    Log.e(TAG, "上传的数据错误，应该是255，" + "实际是：" + readByte);
                }
            }
        } catch (InterruptedException ie) {
            // Reached when a service call is interrupted, for example by close, which ends reading
            // and reports a connection error if a handler is set.
            Log.e(TAG, "sockets not created", ie);
            if (handler != null) {
                handler.obtainMessage(BleBluetoothService.MESSAGE_BLUETOOTH_CONNECTION_ERROR).sendToTarget();
            }
        }

    }

    /**
     * Returns the same instance until close clears it; a Thread can be started only once, so after
     * close a new one must be fetched.
     */
    public static DataUploadThread getThread() {
        synchronized (DataUploadThread.class) {
            if (null == thread) {
                thread = new DataUploadThread();
            }
            return thread;
        }
    }

    /**
     * Waits 200 ms so the loop can see stop between frames, then interrupts to break a blocking
     * read, and clears the instance.
     */
    public static void close() {
        if (thread == null) {
            return;
        }
        synchronized (DataUploadThread.class) {
            thread.stop = true;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // ignore
            }
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Must be called before start, since upload posts to this handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
