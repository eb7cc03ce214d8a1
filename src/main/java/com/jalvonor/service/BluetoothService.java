/*
 * createService replaces the singleton after stopping any earlier one, and connect starts a link
 * thread that opens the socket, optionally checks registration, announces the device and
 * CONNECTED, then copies incoming bytes into the queue until the stream ends. Every state change
 * is posted to mHandler as MESSAGE_STATE_CHANGE with the state in arg1, so the handler is the only
 * channel for connection results. closeSocket, shared by connect, stop and the failure path,
 * closes both socket and queue, and write sends straight to the socket's output stream on the
 * caller's thread.
 */
package com.jalvonor.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelralin.util.ByteArrayQueue;
import com.pelralin.util.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Process-wide single classic Bluetooth (SPP) link, the RFCOMM twin of BleBluetoothService. Bytes
 * the device sends are buffered in queue and handed out by the blocking read(), which throws
 * IOException once the link is gone.
 */
public class BluetoothService {

    private static final String TAG = BluetoothService.class.getName();
    /**
     * The standard Serial Port Profile service UUID that RFCOMM serial devices advertise.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Values sent as arg1 of MESSAGE_STATE_CHANGE by setState.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECT_FAILED = 4;
    public static final int STATE_DISCONNECTED = 5;

    /**
     * what codes for messages posted to mHandler; this class itself sends STATE_CHANGE,
     * DEVICE_NAME, DEVICE_NOT_REGESTERD and NEED_OPEN_NETWORK.
     */
    public static final int MESSAGE_STATE_CHANGE = 10000;
    public static final int MESSAGE_READ = 10002;
    public static final int MESSAGE_WRITE = 10003;
    public static final int MESSAGE_DEVICE_NAME = 10004;
    public static final int MESSAGE_TOAST = 10005;
    public static final int MESSAGE_LOST = 10006;
    public static final int MESSAGE_BLUETOOTH_CONNECTION_ERROR = 10007;
    public static final int MESSAGE_DATA_ERROR = 10008;
    public static final int MESSAGE_DEVICE_NOT_REGESTERD = 10009;
    public static final int MESSAGE_NEED_OPEN_NETWORK = 10010;

    /**
     * Bundle keys used by the device-name and not-registered messages.
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_ADDRESS = "device_address";
    public static final String TOAST = "toast";
    public static final String LOST = "lost";

    /**
     * The current instance, replaced only under the class lock in createService and
     * destroyService; getService reads it without the lock and can return null.
     */
    private static BluetoothService service;

    private final Context context;
    private Handler mHandler;
    private boolean validateDevice = true;
    private int mState = STATE_NONE;

    private BluetoothSocket socket;
    private OutputStream out;
    /**
     * Filled by the link thread and drained by read(); built with 1024 * 10 = 10240 here and again
     * on each connect.
     */
    private ByteArrayQueue queue = new ByteArrayQueue(1024 * 10);

    private BluetoothService(Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;
    }

    /**
     * Each call posts a state message with arg2 set to -1, even when the state does not change,
     * and runs under the instance lock.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Opens the RFCOMM link on a thread of its own; the result arrives as handler messages.
     */
    public synchronized void connect(final BluetoothDevice device) {
        // closeSocket ends the previous link by closing its socket and queue; the new queue is
        // made only after that, so the new link starts with an open, empty queue.
        closeSocket();
        queue = new ByteArrayQueue(1024 * 10);
        setState(STATE_CONNECTING);
        // The blocking connect and read loop run on this thread, so connect returns at once and
        // holds the lock only briefly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runLink(device);
            }
        }, "BluetoothService").start();
    }

    private void runLink(BluetoothDevice device) {
        BluetoothSocket s;
        InputStream in;
        try {
            // An ongoing device scan slows an RFCOMM connect, so discovery is cancelled first.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // The socket is published under the lock before the blocking connect, so stop() or a
            // new connect() from another thread can close it and make connect throw.
            synchronized (this) {
                socket = s;
            }
            s.connect();
            in = s.getInputStream();
            out = s.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "connect failed", e);
            // The failure path closes the queue as well as the socket, then reports
            // CONNECT_FAILED.
            closeSocket();
            setState(STATE_CONNECT_FAILED);
            return;
        }
        // Validation runs after the socket is open but before CONNECTED is announced; on failure
        // validate has already stopped the service and sent its own message, so nothing else is
        // posted.
        if (validateDevice && !validate(device)) {
            return;
        }
        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        bundle.putString(DEVICE_ADDRESS, device.getAddress());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);

        // The queue is captured once, so if connect() later swaps in a new queue, this loop still
        // fills and closes only its own.
        ByteArrayQueue q = queue;
        byte[] buffer = new byte[1024];
        try {
            int n;
            // A return of -1 at end of stream, or 0, ends the loop; each chunk is copied because
            // buffer is reused by the next read.
            while ((n = in.read(buffer)) > 0) {
                q.put(Arrays.copyOf(buffer, n));
            }
        } catch (IOException | InterruptedException e) {
            Log.d(TAG, "link closed: " + e.getMessage());
        }
        q.close();
    }

    /**
     * The same registration check as BleBluetoothService: names accepted once are kept in sysset
     * "HTY_BIAN_HAO", others are asked of the server.
     */
    private boolean validate(BluetoothDevice device) {
        String deviceName = device.getName();
        String deviceAddress = device.getAddress();
        SharedPreferences sharedPreferences = context.getSharedPreferences("sysset", Context.MODE_PRIVATE);
        // Names are stored between bars, starting from "|": after accepting A and then B the value
        // is "|A|B|", so testing for "|A|" cannot match a longer name such as "AB".
        String registedIDS = sharedPreferences.getString("HTY_BIAN_HAO", "|");
        if (registedIDS.contains("|" + deviceName + "|")) {
            return true;
        }
        // Without a network the server cannot be asked, so the link is stopped and the handler is
        // told to ask for the network.
        if (!NetUtil.checkNet(context)) {
            mHandler.obtainMessage(MESSAGE_NEED_OPEN_NETWORK).sendToTarget();
            stop();
            return false;
        }
        // Only a successful checkHtyInfo result admits the device; the name and address go back
        // with the message for display.
        if (!ServiceFactory.getDefaultRequestService().checkHtyInfo(deviceName, deviceAddress).isSuccessful()) {
            Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NOT_REGESTERD);
            Bundle bundle = new Bundle();
            bundle.putString(DEVICE_NAME, deviceName);
            bundle.putString(DEVICE_ADDRESS, deviceAddress);
            msg.setData(bundle);
            msg.sendToTarget();
            stop();
            return false;
        }
        // Appending the name plus a bar keeps the "|name|" form; commit writes synchronously,
        // which happens here on the link thread.
        sharedPreferences.edit().putString("HTY_BIAN_HAO", registedIDS + deviceName + "|").commit();
        return true;
    }

    /**
     * Can be called repeatedly: socket becomes null after the first close, and out is cleared so
     * write() stops sending.
     */
    private synchronized void closeSocket() {
        queue.close();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            socket = null;
        }
        out = null;
    }

    /**
     * Announces STATE_NONE, then closes socket and queue, which ends the link thread's read loop.
     */
    public synchronized void stop() {
        setState(STATE_NONE);
        closeSocket();
    }

    /** An empty array is nothing to send. */
    public void write(byte[] data) {
        // out is copied once because closeSocket can set it to null from another thread between
        // the check and the write; write errors are only logged.
        OutputStream o = out;
        if (data.length == 0 || o == null) {
            return;
        }
        try {
            o.write(data);
            o.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /**
     * Returns the next value from the queue, blocking while it is empty; an interrupted wait
     * becomes an IOException.
     */
    public int read() throws IOException {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            throw new IOException("蓝牙连接已断开");
        }
    }

    /**
     * Fills b from the queue through take(b); as with read(), an interrupted wait becomes an
     * IOException.
     */
    public void read(byte[] b) throws IOException {
        try {
            queue.take(b);
        } catch (InterruptedException e) {
            throw new IOException("蓝牙连接已断开");
        }
    }

    public static BluetoothService getService() {
        return service;
    }

    /**
     * Stops the link and clears the singleton under the class lock, so a later getService returns
     * null.
     */
    public static void destroyService() {
        synchronized (BluetoothService.class) {
            if (service != null) {
                service.stop();
                service = null;
            }
        }
    }

    public static BluetoothService createService(Context context, Handler handler) {
        return createService(context, handler, true);
    }

    /**
     * Any existing instance is stopped before the new one is stored; passing false skips the
     * registration check in the link thread.
     */
    public static BluetoothService createService(Context context, Handler handler, boolean validate) {
        synchronized (BluetoothService.class) {
            if (service != null) {
                service.stop();
            }
            service = new BluetoothService(context, handler);
            service.validateDevice = validate;
            return service;
        }
    }

    /**
     * Later state and device messages go to the new handler; messages already posted stay with the
     * old one.
     */
    public void setmHandler(Handler handler) {
        this.mHandler = handler;
    }
}
