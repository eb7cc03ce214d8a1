/* Stand-in PC program that imports members (another program: a plain stand-in). */
package stubdevices;

import org.pelralin.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in PC program (another program: not rebuilt, a plain stand-in) that imports members sent
 * from the phone ("从手机导入构件"). The app's GoujianSendPCTask (gjy and lby) sends the number of
 * members, then each member as JSON (UTF-8), every byte XORed with {@link #KEY}; empty writes between
 * them carry nothing. The program decodes with the same key, takes the count and the JSON objects,
 * and once it has them all answers 6 bytes, "OK" and the count in four digits, encoded the same way.
 * Reached over BLE through a Bluetooth module ({@link #overBle}, the rebar detector's link) or over
 * classic Bluetooth SPP ({@link #overClassic}, the {@link ClassicPeer} link).
 */
public class PcProgram {

	/** The XOR key, the same one the app's GoujianSendPCTask uses. */
	public static final byte[] KEY = "0".getBytes(StandardCharsets.UTF_8);

	private final List<JSONObject> members = new ArrayList<JSONObject>();
	private final ByteArrayOutputStream object = new ByteArrayOutputStream();
	private final StringBuilder count = new StringBuilder();
	/** The members of the transfer under way. */
	private int transfer;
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
				transfer++;
				if (count.length() > 0 && transfer == Integer.parseInt(count.toString())) {
					reply = encode(String.format("OK%04d", transfer).getBytes(StandardCharsets.UTF_8));
					count.setLength(0);
					transfer = 0;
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
	public ClassicPeer overClassic(String name, String address) {
		return new ClassicPeer(name, address) {
			@Override
			protected void serve() throws IOException {
				// byte by byte: the key is one byte long, so each byte decodes as it would in a longer piece
				byte[] reply = receive(new byte[] {(byte) next()});
				if (reply != null) {
					for (byte b : reply) {
						send(b);
					}
				}
			}
		};
	}
}
