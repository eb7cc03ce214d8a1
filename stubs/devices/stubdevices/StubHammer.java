/* Stand-in rebound hammer (a device: not rebuilt, a plain stand-in) on the classic Bluetooth link. */
package stubdevices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in rebound hammer (a device: not rebuilt, a plain stand-in) on the classic Bluetooth (SPP)
 * link of {@link ClassicPeer}. It shows up as a paired device.
 * Protocol (shared/notes/B-hty.md §2.2):
 * - sampling and anvil calibration: on 22 11 00 00 it echoes 22 11 00 00, then sends one byte per
 *   strike for the values given to {@link #strike(int...)}; 22 22 00 00 stops it;
 * - firmware: 40 11 51 is answered 40 12 version crc; 40 13 53 starts an update; each data frame
 *   40 15 len(2) seq data crc is kept and acked 40 16 seq crc; 40 17 57 is answered 40 18 01 crc
 *   (40 18 00 crc after {@link #rejectFirmware}). crc = low 8 bits of the sum of the earlier bytes.
 */
public class StubHammer extends ClassicPeer {

	private final List<String> commands = new ArrayList<String>();
	private final List<Integer> pending = new ArrayList<Integer>();
	private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	private volatile boolean sampling;
	private volatile int version = 60;
	private volatile boolean reject;

	/** A hammer with this Bluetooth name and address, paired and Bluetooth switched on. */
	public StubHammer(String name, String address) {
		super(name, address);
	}

	/** Strikes: sent one byte each once sampling has started, held until then. */
	public synchronized void strike(int... values) {
		for (int v : values) {
			pending.add(v);
		}
		flush();
	}

	/** The commands received, as hex text ("22 11 00 00", "40 11 51", "40 15 #1", ...). */
	public synchronized List<String> commands() {
		return new ArrayList<String>(commands);
	}

	public boolean sampling() {
		return sampling;
	}

	public void setFirmwareVersion(int version) {
		this.version = version;
	}

	/** Answer the end of a firmware update with failure. */
	public void rejectFirmware(boolean reject) {
		this.reject = reject;
	}

	/** The firmware bytes received since the last 40 13 53. */
	public synchronized byte[] firmware() {
		return firmware.toByteArray();
	}

	@Override
	protected void detached() {
		sampling = false;
	}

	private synchronized void flush() {
		if (!sampling || !connected()) {
			return;
		}
		for (int v : pending) {
			send(v);
		}
		pending.clear();
	}

	private synchronized void command(String text) {
		commands.add(text);
	}

	private void reply(int cmd, int value) {
		int[] frame = {0x40, cmd, value, 0};
		frame[3] = (0x40 + cmd + value) & 0xFF;
		for (int b : frame) {
			send(b);
		}
	}

	@Override
	protected void serve() throws IOException {
		int b = next();
		if (b == 0x22) {
			int c = next();
			int d = next();
			int e = next();
			command(String.format("22 %02X %02X %02X", c, d, e));
			if (c == 0x11 && d == 0 && e == 0) {
				send(0x22);
				send(0x11);
				send(0);
				send(0);
				sampling = true;
				flush();
			} else if (c == 0x22 && d == 0 && e == 0) {
				sampling = false;
			}
		} else if (b == 0x40) {
			int cmd = next();
			if (cmd == 0x15) {
				int len = next() << 8 | next();
				int seq = next();
				byte[] data = new byte[len];
				for (int i = 0; i < len; i++) {
					data[i] = (byte) next();
				}
				next(); // crc
				command("40 15 #" + seq);
				synchronized (this) {
					firmware.write(data, 0, len);
				}
				reply(0x16, seq);
				return;
			}
			next(); // crc
			command(String.format("40 %02X", cmd));
			if (cmd == 0x11) {
				reply(0x12, version);
			} else if (cmd == 0x13) {
				synchronized (this) {
					firmware.reset();
				}
			} else if (cmd == 0x17) {
				reply(0x18, reject ? 0 : 1);
			}
		}
	}
}
