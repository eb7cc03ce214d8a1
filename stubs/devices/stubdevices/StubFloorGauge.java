/* Stand-in floor-thickness gauge (a device: not rebuilt, a plain stand-in) on the classic Bluetooth link. */
package stubdevices;

import java.io.IOException;

/**
 * Stand-in floor-thickness gauge (a device: not rebuilt, a plain stand-in) on the classic Bluetooth
 * (SPP) link of {@link ClassicPeer}. It shows up as a paired device.
 * Protocol (shared/notes/D-lby.md §2.1a, 2.1b):
 * - on connecting it sends its initial values once, unasked: 40 36 00 c3H c3L c4H c4L cs, where cs is
 *   the low 8 bits of the sum of the bytes after 40;
 * - then a 7-byte frame FF FF dH dL w sH sL for each reading given to {@link #reading(int, int, int)}
 *   (thickness in mm, direction 0-9, signal);
 * - 40 36 58 c3H c3L c4H c4L cs from the app sets the initial values of channels 3 and 4 (kept when
 *   the checksum holds).
 */
public class StubFloorGauge extends ClassicPeer {

	private volatile int channel3;
	private volatile int channel4;

	/** A gauge with this Bluetooth name and address and these initial values, paired, Bluetooth on. */
	public StubFloorGauge(String name, String address, int channel3, int channel4) {
		super(name, address);
		this.channel3 = channel3;
		this.channel4 = channel4;
	}

	public int channel3() {
		return channel3;
	}

	public int channel4() {
		return channel4;
	}

	/** One reading: thickness in mm, direction (0 none, 1-8 sector, 9 centred) and signal. */
	public void reading(int thickness, int direction, int signal) {
		if (!connected()) {
			throw new IllegalStateException("not connected");
		}
		send(0xFF, 0xFF, thickness >> 8, thickness, direction, signal >> 8, signal);
	}

	/** On connecting it sends its initial values. */
	@Override
	protected void attached() {
		int c3 = channel3, c4 = channel4;
		int[] frame = {0x40, 0x36, 0x00, c3 >> 8 & 0xFF, c3 & 0xFF, c4 >> 8 & 0xFF, c4 & 0xFF, 0};
		for (int i = 1; i < 7; i++) {
			frame[7] += frame[i];
		}
		send(frame);
	}

	/** Keeps the initial values of a well-formed write frame 40 36 58 c3H c3L c4H c4L cs. */
	@Override
	protected void serve() throws IOException {
		if (next() != 0x40 || next() != 0x36 || next() != 0x58) {
			return;
		}
		int[] v = {next(), next(), next(), next()};
		int sum = 0x36 + 0x58 + v[0] + v[1] + v[2] + v[3];
		if ((sum & 0xFF) == next()) {
			channel3 = v[0] << 8 | v[1];
			channel4 = v[2] << 8 | v[3];
		}
	}
}
