/* Stand-in support: a shadow of BluetoothDevice that hands each socket the app opens to the device stand-in registered at its address. */
package stubdevices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in plumbing for classic Bluetooth instruments (not a device itself): a Robolectric shadow of
 * BluetoothDevice that names a device after the stand-in registered under its address and hands
 * every RFCOMM socket the app opens to it (a fresh socket each time, so the app can reconnect).
 * Use with {@code @Config(shadows = ShadowStubDevice.class)}.
 */
@Implements(BluetoothDevice.class)
public class ShadowStubDevice extends ShadowBluetoothDevice {

	/** The instrument end of a link. */
	public interface Peer {
		String name();

		void attach(BluetoothSocket socket);
	}

	private static final Map<String, Peer> PEERS = new ConcurrentHashMap<String, Peer>();

	@RealObject
	private BluetoothDevice device;

	public static void register(String address, Peer peer) {
		PEERS.put(address, peer);
	}

	@Implementation
	@Override
	protected String getName() {
		Peer peer = PEERS.get(device.getAddress());
		return peer != null ? peer.name() : super.getName();
	}

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		Peer peer = PEERS.get(device.getAddress());
		if (peer == null) {
			return super.createRfcommSocketToServiceRecord(uuid);
		}
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		peer.attach(socket);
		return socket;
	}

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return createRfcommSocketToServiceRecord(uuid);
	}
}
