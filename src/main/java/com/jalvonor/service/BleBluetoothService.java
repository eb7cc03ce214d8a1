/*
 * Manages one Bluetooth Low Energy GATT link to a remote device through a process-wide instance
 * that the static factory methods create, replace and destroy. connect() opens a GATT client. On
 * connection the callback may first check the device name against a locally stored list or a
 * remote check. It then discovers services, and once a specific service and characteristic are
 * found it stores them and reports the device. State changes and events reach the UI as Handler
 * messages. Outgoing bytes go straight to the stored characteristic, while values from reads and
 * notifications are put into a byte queue that read() takes from, so writes and notifications need
 * STATE_CONNECTED first.
 */
package com.jalvonor.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelralin.app.LRAppApplication;
import com.pelralin.util.ByteArrayQueue;
import com.pelralin.util.NetUtil;

import java.util.UUID;

public class BleBluetoothService {

    // Debugging
    private static final String TAG = BleBluetoothService.class.getName();
    /**
     * Gates the debug logs in connected() and stop(); the other Log calls run regardless of it.
     */
    private static final boolean D = true;

    /**
     * When true, a newly connected device must be in the stored list or pass the remote check
     * before services are discovered; createService sets it and defaults it to true.
     */
    private boolean validateDevice;

    private Context context = null;

    // Member fields
    private final BluetoothAdapter mAdapter;

    /**
     * Receives every state and event message; setmHandler can swap it, and later messages then go
     * to the new handler.
     */
    private Handler mHandler;

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0; // we're doing nothing
    public static final int STATE_LISTEN = 1; // now listening for incoming
    // connections
    public static final int STATE_CONNECTING = 2; // now initiating an
    // outgoing
    // connection
    public static final int STATE_CONNECTED = 3; // now connected to a remote
    // device
    public static final int STATE_CONNECT_FAILED = 4; // connection attempt
    // failed
    public static final int STATE_DISCONNECTED = 5; // remote device
    // disconnected

    public static final int MESSAGE_STATE_CHANGE = 10000;
    public static final int MESSAGE_READ = 10002;
    public static final int MESSAGE_WRITE = 10003;
    public static final int MESSAGE_DEVICE_NAME = 10004;
    public static final int MESSAGE_TOAST = 10005;
    public static final int MESSAGE_LOST = 10006;
    public static final int MESSAGE_BLUETOOTH_CONNECTION_ERROR = 10007;
    public static final int MESSAGE_DATA_ERROR = 10008;
    /**
     * Sent with the DEVICE_NAME and DEVICE_ADDRESS bundle keys when the remote check rejects a
     * device.
     */
    public static final int MESSAGE_DEVICE_NOT_REGESTERD = 10009;

    public static final int MESSAGE_NEED_OPEN_NETWORK = 10010;

    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_ADDRESS = "device_address";
    public static final String TOAST = "toast";
    public static final String LOST = "lost";

    // Current connection state
    private int mState = 0;

    /**
     * The shared instance, replaced under the class lock in createService and cleared by
     * destroyService.
     */
    private static BleBluetoothService service;

    /**
     * Current GATT client, closed and replaced on each connect() and set to null by stop().
     */
    private BluetoothGatt gatt;
    private BluetoothDevice device;
    /**
     * Assigned only in connected(), after discovery finds the expected characteristic; write() and
     * setCharacteristicNotification use it together with gatt.
     */
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattService bleService;

    /**
     * Links the GATT callback, which puts incoming values, to read() callers, which take them.
     */
    private ByteArrayQueue queue;

    /**
     * Constructor. Prepares a new BLE session.
     *
     * @param context
     *            The UI Activity Context
     * @param handler
     *            A Handler to send messages back to the UI Activity
     */
    private BleBluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        this.context = context;
        this.validateDevice = true;
        // Capacity argument is 1024 * 10 = 10240.
        queue = new ByteArrayQueue(1024 * 10);
    }

    /**
     * Set the current state of the connection
     *
     * @param state
     *            An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        // Runs from both caller and callback threads; synchronized keeps getState() in step with
        // the posted message.
        mState = state;
        // The new state travels in arg1, with -1 in arg2.
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Return the current connection state.
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Initiate a GATT connection to a remote device.
     *
     * @param device
     *            The BluetoothDevice to connect
     */
    public synchronized void connect(BluetoothDevice device) {
        // The previous client is closed first so each service keeps one GATT client open.
        if (gatt != null){
            gatt.close();
        }
        // autoConnect false makes a direct connection attempt; each connection gets its own
        // GattCallBack.
        gatt = device.connectGatt(LRAppApplication.context(), false, new GattCallBack());
        // The disconnect branch of the callback reads this state to tell a failed attempt from a
        // lost link.
        setState(STATE_CONNECTING);
    }

    /**
     * Store the discovered service and characteristic and notify the UI Activity.
     *
     * @param device
     *            The BluetoothDevice that has been connected
     * @param svr
     *            The discovered GATT service
     * @param cha
     *            The characteristic used for reading and writing
     */
    private synchronized void connected(BluetoothDevice device, BluetoothGattService svr, BluetoothGattCharacteristic cha) {
        if (D)
            Log.d(TAG, "connected");

        // Send the name of the connected device back to the UI Activity
        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        bundle.putString(DEVICE_ADDRESS, device.getAddress());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(STATE_CONNECTED);

        Log.e(TAG, "HASH:" + hashCode());
        this.device = device;
        this.bleService = svr;
        this.characteristic = cha;

    }


    /**
     * Close the GATT connection
     */
    private synchronized void stop() {
        if (D)
            Log.d(TAG, "stop");
        // STATE_NONE is posted before the client is closed.
        setState(STATE_NONE);
        if (gatt != null) {
            // close() releases the client; setting gatt to null lets a later connect() start
            // fresh.
            gatt.close();
            gatt = null;
        }

    }

    /**
     * Only the low 8 bits are kept, e.g. 300 becomes 44.
     */
    public void write(int b){
        byte[] bb = new byte[1];

        bb[0] = (byte) b;

        // The value is staged on the shared characteristic object and then sent; both write
        // overloads use it.
        characteristic.setValue(bb);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Write to the characteristic in an unsynchronized manner
     *
     * @param out
     *            The bytes to write
     */
    public void write(byte[] out) {
        characteristic.setValue(out);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Fills b from the queue through its take(byte[]); an interrupt surfaces as
     * InterruptedException.
     */
    public void read(byte[] b) throws InterruptedException{

        queue.take(b);
    }

    /**
     * Returns one value taken from the queue.
     */
    public int read() throws InterruptedException{
        return queue.take();
    }

    /**
     * Indicate that the connection attempt failed and notify the UI Activity.
     */
    private void connectionFailed() {
        // The UI learns of the failure only through the STATE_CONNECT_FAILED state-change message.
        setState(STATE_CONNECT_FAILED);
    }

    /**
     * Handles GATT connection, discovery and data events.
     */
    private class GattCallBack extends BluetoothGattCallback{

        /**
         * Shadows the outer TAG, so the callback logs under the inner class name.
         */
        private String TAG = GattCallBack.class.getName();
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d(TAG, "status" + status);
            BluetoothDevice device = gatt.getDevice();
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                Log.d(TAG, "连接成功");
                //连接状态改变后顺便把服务跟特征找出来
                if (validateDevice) {
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    SharedPreferences sharedPreferences = context.getSharedPreferences("sysset", Context.MODE_PRIVATE);
                    // Names are stored between '|' delimiters and the default "|" is an empty
                    // list; for "|A|B|", "|B|" matches but a name "A" cannot match "AB".
                    String registedIDS = sharedPreferences.getString("HTY_BIAN_HAO", "|");
                    if (!registedIDS.contains("|" + deviceName + "|")) {
                        // Without a network the remote check can't run, so the UI is told to open
                        // one and the link is stopped.
                        if (!NetUtil.checkNet(context)){
                            mHandler.obtainMessage(MESSAGE_NEED_OPEN_NETWORK).sendToTarget();
                            stop();
                            return;
                        }
                        // The remote check runs on the callback thread; if its result isn't
                        // successful, the UI gets the name and address and the link is stopped.
                        if (!ServiceFactory.getDefaultRequestService().checkHtyInfo(deviceName, deviceAddress).isSuccessful()) {
                            Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NOT_REGESTERD);
                            Bundle bundle = new Bundle();
                            bundle.putString(DEVICE_NAME, deviceName);
                            bundle.putString(DEVICE_ADDRESS, deviceAddress);
                            msg.setData(bundle);
                            msg.sendToTarget();
                            stop();
                            return;
                        }
                        // A passed name is appended once, for example "|A|" becomes "|A|B|", and
                        // commit() writes it synchronously.
                        if (!registedIDS.contains("|" + deviceName + "|")) {
                            registedIDS = registedIDS + deviceName + "|";
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("HTY_BIAN_HAO", registedIDS);
                            edit.commit();
                        }

                    }

                }
                // Reached for devices that passed validation or when validation is off; results
                // arrive in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // Only reports the state; the client stays open until stop() or the next
                // connect(). A drop before the link is up is a failed attempt.
                if (getState() == STATE_CONNECTING) {
                    connectionFailed();
                } else {
                    setState(STATE_DISCONNECTED);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // The status argument isn't consulted; success is judged only by finding both the
            // service and the characteristic.
            BluetoothGattService svc= gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic cha = svc == null ? null : svc.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
            // Without the service and its characteristic the link cannot be used.
            if (cha == null) {
                connectionFailed();
                return;
            }

            // Stores the device, service and characteristic on the outer instance and notifies the
            // UI.
            BleBluetoothService.this.connected(gatt.getDevice(), svc, cha);

            return;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Other statuses produce no log or message.
            if (status == BluetoothGatt.GATT_SUCCESS){
                Log.d(TAG, "写入成功" + characteristic.getValue().length);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.d(TAG, "读取成功" + characteristic.getValue().length);
            try {
                // The whole value is queued; if put is interrupted the trace is printed and the
                // value is dropped.
                queue.put(characteristic.getValue());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            try {
                // Notified values arrive only after setCharacteristicNotification(true) and are
                // queued like read results.
                queue.put(characteristic.getValue());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null before createService or after destroyService.
     */
    public static BleBluetoothService getService(){

        return service;}

    public static void destroyService(){
        synchronized (BleBluetoothService.class) {
            if (service != null) {
                // stop() closes the client and posts STATE_NONE to the instance's handler.
                service.stop();
                service = null;
            }
        }
    }

    public static void createService(Context context, Handler handler) {
        // Device validation is on by default.
        createService(context, handler, true);
    }


    public static void createService(Context context, Handler handler, boolean validate) {

        synchronized (BleBluetoothService.class) {
            if (service != null) {
                // The old instance is stopped first, so its client is closed and its handler gets
                // STATE_NONE.
                service.stop();
                service = null;
            }
            service = new BleBluetoothService(context, handler);
        }
        // Assigned after the lock is released; the constructor has already set it to true.
        service.validateDevice = validate;

    }

    public void setmHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Both the local registration and the descriptor write are needed for the remote device to
     * send notifications; needs gatt and characteristic from a completed connection.
     */
    public void setCharacteristicNotification(boolean enabled){
        boolean success=gatt.setCharacteristicNotification(characteristic, enabled);
        Log.d(TAG, "setCharacteristicNotification:"+ success);
        // This client configuration descriptor is what the remote device reads; if it is absent,
        // only the local registration is made.
        BluetoothGattDescriptor clientConfig=characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (clientConfig != null) {
            clientConfig.setValue(enabled? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // The result is only logged; completion isn't awaited.
            boolean result= gatt.writeDescriptor(clientConfig);
            Log.d(TAG, "gatt.writeDescriptor"+result);
        }
    }
}
