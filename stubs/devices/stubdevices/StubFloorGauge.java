package stubdevices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in floor-thickness gauge (a device: not rebuilt, a plain stand-in). It plays the instrument
 * end of the classic Bluetooth (SPP) link through Robolectric's ShadowBluetoothSocket streams, with
 * {@link ShadowStubDevice} handing it the socket the app opens. It shows up as a paired device.
 * Protocol (shared/notes/D-lby.md §2.1a, 2.1b):
 * - on connecting it sends its initial values once, unasked: 40 36 00 c3H c3L c4H c4L cs, where cs is
 *   the low 8 bits of the sum of the bytes after 40;
 * - then a 7-byte frame FF FF dH dL w sH sL for each reading given to {@link #reading(int, int, int)}
 *   (thickness in mm, direction 0-9, signal);
 * - 40 36 58 c3H c3L c4H c4L cs from the app sets the initial values of channels 3 and 4 (kept when
 *   the checksum holds).
 */
public class StubFloorGauge implements ShadowStubDevice.Peer {

	private final String name;
	private final String address;
	private volatile int channel3;
	private volatile int channel4;
	private volatile Link link;

	/** A gauge with this Bluetooth name and address and these initial values, paired, Bluetooth on. */
	public StubFloorGauge(String name, String address, int channel3, int channel4) {
		this.name = name;
		this.address = address;
		this.channel3 = channel3;
		this.channel4 = channel4;
		ShadowStubDevice.register(address, this);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(adapter.getRemoteDevice(address));
		shadowOf(adapter).setBondedDevices(bonded);
	}

	@Override
	public String name() {
		return name;
	}

	public String address() {
		return address;
	}

	public boolean connected() {
		return link != null;
	}

	public int channel3() {
		return channel3;
	}

	public int channel4() {
		return channel4;
	}

	/** One reading: thickness in mm, direction (0 none, 1-8 sector, 9 centred) and signal. */
	public void reading(int thickness, int direction, int signal) {
		Link l = link;
		if (l == null) {
			throw new IllegalStateException("not connected");
		}
		l.send(0xFF, 0xFF, thickness >> 8, thickness, direction, signal >> 8, signal);
	}

	@Override
	public void attach(BluetoothSocket socket) {
		Link old = link;
		if (old != null) {
			old.end();
		}
		link = new Link(socket);
		link.start();
		int c3 = channel3, c4 = channel4;
		int[] frame = {0x40, 0x36, 0x00, c3 >> 8 & 0xFF, c3 & 0xFF, c4 >> 8 & 0xFF, c4 & 0xFF, 0};
		for (int i = 1; i < 7; i++) {
			frame[7] += frame[i];
		}
		link.send(frame);
	}

	/** One connection: a reader of the app's bytes and a writer of the gauge's (kept alive for the pipes). */
	private class Link {
		private final BluetoothSocket socket;
		private final InputStream in;
		private final OutputStream out;
		private final LinkedBlockingQueue<Integer> outgoing = new LinkedBlockingQueue<Integer>();
		private volatile boolean ended;
		private boolean connectedOnce;

		Link(BluetoothSocket socket) {
			ShadowBluetoothSocket shadow = shadowOf(socket);
			this.socket = socket;
			this.in = shadow.getOutputStreamSink();
			this.out = shadow.getInputStreamFeeder();
		}

		void start() {
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (!ended) {
							serve();
						}
					} catch (IOException e) {
						// the app closed the socket
					}
					end();
				}
			}, "StubFloorGauge-reader");
			Thread writer = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (!ended) {
							Integer b = outgoing.poll(20, TimeUnit.MILLISECONDS);
							if (b != null) {
								out.write(b);
								out.flush();
							}
						}
					} catch (InterruptedException | IOException e) {
						// link gone
					}
				}
			}, "StubFloorGauge-writer");
			reader.setDaemon(true);
			writer.setDaemon(true);
			reader.start();
			writer.start();
		}

		void send(int... bytes) {
			for (int b : bytes) {
				outgoing.add(b & 0xFF);
			}
		}

		void end() {
			ended = true;
			if (link == this) {
				link = null;
			}
		}

		/** The next byte from the app; polls so that a closed socket ends the link. */
		int next() throws IOException {
			while (!ended) {
				if (in.available() > 0) {
					return in.read();
				}
				if (socket.isConnected()) {
					connectedOnce = true;
				} else if (connectedOnce) {
					throw new IOException("socket closed");
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			throw new IOException("link ended");
		}

		/** Keeps the initial values of a well-formed write frame 40 36 58 c3H c3L c4H c4L cs. */
		void serve() throws IOException {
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
}
