/* Stand-in support: the link plumbing of the BLE device stand-ins. */
package stubdevices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in plumbing for BLE devices (not a device itself): the peripheral end of a "BLE UART" link,
 * service FFE0 with characteristic FFE1 (write, notify) and its 0x2902 descriptor, played through
 * Robolectric's ShadowBluetoothDevice and ShadowBluetoothGatt. The device advertises (a scan result
 * on the LE scanner), accepts the app's GATT connection a moment after connectGatt, hands what the
 * app writes to {@link #received(byte[])}, and sends bytes as notifications once the app has turned
 * them on through 0x2902, split into pieces of varying size as a BLE link may deliver them.
 */
public abstract class BleUartPeer {

	public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** The status a failed connection attempt is reported with (133, GATT_ERROR). */
	private static final int GATT_ERROR = 133;
	private static final int[] PIECES = {7, 20, 3, 13, 1, 20, 9};

	private final String name;
	private final String address;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private volatile BluetoothGatt gatt;
	private volatile BluetoothGattCallback app;
	private volatile BluetoothGattCharacteristic characteristic;
	private volatile boolean notifying;
	private volatile boolean accepting = true;
	private int piece;

	/** A device with this name and address, advertising (Bluetooth must be switched on). */
	protected BleUartPeer(String name, String address) {
		this.name = name;
		this.address = address;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		ShadowBluetoothDevice shadow = shadowOf(device);
		shadow.setName(name);
		shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		if (scanner != null) {
			shadowOf(scanner).addScanResult(new ScanResult(device, null, -50, 0L));
		}
	}

	public String name() {
		return name;
	}

	public String address() {
		return address;
	}

	/** Whether the app has turned notifications on for the current connection. */
	public boolean notifying() {
		return notifying;
	}

	/** Whether the device takes connections; one that does not lets each attempt fail, as a real link reports it. */
	public void accepting(boolean on) {
		accepting = on;
	}

	/** Bytes the app wrote to FFE1 (each write, empty ones included). */
	protected abstract void received(byte[] value);

	/** Sends bytes to the app as notifications; held until the app turns notifications on. */
	protected synchronized void send(byte[] data) {
		pending.write(data, 0, data.length);
		flush();
	}

	private synchronized void flush() {
		if (!notifying || pending.size() == 0) {
			return;
		}
		byte[] all = pending.toByteArray();
		pending.reset();
		for (int i = 0; i < all.length; ) {
			int n = Math.min(PIECES[piece++ % PIECES.length], all.length - i);
			characteristic.setValue(Arrays.copyOfRange(all, i, i + n));
			app.onCharacteristicChanged(gatt, characteristic);
			i += n;
		}
	}

	private void accept(final BluetoothGatt newGatt) {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic cha = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		cha.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(cha);
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		shadow.addDiscoverableService(service);
		synchronized (this) {
			gatt = newGatt;
			app = shadow.getGattCallback();
			characteristic = cha;
			notifying = false;
		}
		shadow.setGattCallback(new Relay(newGatt, app));
		// the link comes up a moment later, as a real device's does
		Thread link = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				if (accepting) {
					shadow.notifyConnection(address);
				} else {
					shadow.getGattCallback().onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
				}
			}
		}, "BleUartPeer-" + name);
		link.setDaemon(true);
		link.start();
	}

	/** Passes every event on to the app's callback, watching its writes on the way. */
	private class Relay extends BluetoothGattCallback {
		private final BluetoothGatt mine;
		private final BluetoothGattCallback to;

		Relay(BluetoothGatt mine, BluetoothGattCallback to) {
			this.mine = mine;
			this.to = to;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			to.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			to.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] value = c.getValue();
			to.onCharacteristicWrite(g, c, status);
			received(value == null ? new byte[0] : value.clone());
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			to.onDescriptorWrite(g, d, status);
			if (CCCD.equals(d.getUuid()) && gatt == mine) {
				synchronized (BleUartPeer.this) {
					notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, d.getValue());
					flush();
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			to.onCharacteristicChanged(g, c);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			to.onCharacteristicRead(g, c, status);
		}
	}
}
