package stubdevices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.pelralin.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in PC program (another program: not rebuilt, a plain stand-in) that imports members sent
 * from the phone ("从手机导入构件"). The app's GoujianSendPCTask (gjy and lby) sends the number of
 * members, then each member as JSON (UTF-8), every byte XORed with {@link #KEY}; empty writes between
 * them carry nothing. The program decodes with the same key, takes the count and the JSON objects,
 * and once it has them all answers 6 bytes, "OK" and the count in four digits, encoded the same way.
 * Reached over BLE through a Bluetooth module ({@link #overBle}, the rebar detector's link) or over
 * classic Bluetooth SPP ({@link #overClassic}, with {@link ShadowStubDevice}).
 */
public class PcProgram {

	/** The XOR key, the same one the app's GoujianSendPCTask uses. */
	public static final byte[] KEY = "0".getBytes(StandardCharsets.UTF_8);

	private final List<JSONObject> members = new ArrayList<JSONObject>();
	private final ByteArrayOutputStream object = new ByteArrayOutputStream();
	private final StringBuilder count = new StringBuilder();
	private int depth;
	private boolean inString;
	private boolean escaped;

	/** The members received so far. */
	public synchronized List<JSONObject> members() {
		return new ArrayList<JSONObject>(members);
	}

	/** Takes one piece the phone sent; returns the encoded answer once every member is in, else null. */
	public synchronized byte[] receive(byte[] piece) {
		byte[] reply = null;
		for (int i = 0; i < piece.length; i++) {
			int b = (piece[i] ^ KEY[i % KEY.length]) & 0xFF;
			if (depth == 0 && b != '{') {
				if (b >= '0' && b <= '9') {
					count.append((char) b);
				}
				continue;
			}
			object.write(b);
			if (inString) {
				if (escaped) {
					escaped = false;
				} else if (b == '\\') {
					escaped = true;
				} else if (b == '"') {
					inString = false;
				}
			} else if (b == '"') {
				inString = true;
			} else if (b == '{') {
				depth++;
			} else if (b == '}' && --depth == 0) {
				members.add(new JSONObject(new String(object.toByteArray(), StandardCharsets.UTF_8)));
				object.reset();
				if (count.length() > 0 && members.size() == Integer.parseInt(count.toString())) {
					reply = encode(String.format("OK%04d", members.size()).getBytes(StandardCharsets.UTF_8));
					count.setLength(0);
				}
			}
		}
		return reply;
	}

	private static byte[] encode(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= KEY[i % KEY.length];
		}
		return bytes;
	}

	/** The program behind a BLE module (FFE0/FFE1) with this name and address. */
	public BleUartPeer overBle(String name, String address) {
		return new BleUartPeer(name, address) {
			@Override
			protected void received(byte[] value) {
				byte[] reply = receive(value);
				if (reply != null) {
					send(reply);
				}
			}
		};
	}

	/** The program behind a paired classic Bluetooth (SPP) module with this name and address. */
	public ShadowStubDevice.Peer overClassic(final String name, String address) {
		ShadowStubDevice.Peer peer = new ShadowStubDevice.Peer() {
			@Override
			public String name() {
				return name;
			}

			@Override
			public void attach(BluetoothSocket socket) {
				final InputStream in = shadowOf(socket).getOutputStreamSink();
				final OutputStream out = shadowOf(socket).getInputStreamFeeder();
				Thread reader = new Thread(new Runnable() {
					@Override
					public void run() {
						byte[] buffer = new byte[1024];
						try {
							for (int n; (n = in.read(buffer)) > 0; ) {
								byte[] reply = receive(java.util.Arrays.copyOf(buffer, n));
								if (reply != null) {
									out.write(reply);
									out.flush();
								}
							}
						} catch (IOException e) {
							// the app closed the link
						}
					}
				}, "PcProgram-" + name);
				reader.setDaemon(true);
				reader.start();
			}
		};
		ShadowStubDevice.register(address, peer);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(adapter.getRemoteDevice(address));
		shadowOf(adapter).setBondedDevices(bonded);
		return peer;
	}
}
