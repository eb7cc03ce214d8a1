package stubdevices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in rebound hammer (a device: not rebuilt, a plain stand-in). It plays the instrument end of
 * the classic Bluetooth (SPP) link through Robolectric's ShadowBluetoothSocket streams, with
 * {@link ShadowStubDevice} handing it the socket the app opens. It shows up as a paired device.
 * Protocol (shared/notes/B-hty.md §2.2):
 * - sampling and anvil calibration: on 22 11 00 00 it echoes 22 11 00 00, then sends one byte per
 *   strike for the values given to {@link #strike(int...)}; 22 22 00 00 stops it;
 * - firmware: 40 11 51 is answered 40 12 version crc; 40 13 53 starts an update; each data frame
 *   40 15 len(2) seq data crc is kept and acked 40 16 seq crc; 40 17 57 is answered 40 18 01 crc
 *   (40 18 00 crc after {@link #rejectFirmware}). crc = low 8 bits of the sum of the earlier bytes.
 */
public class StubHammer implements ShadowStubDevice.Peer {

	private final String name;
	private final String address;
	private final List<String> commands = new ArrayList<String>();
	private final List<Integer> pending = new ArrayList<Integer>();
	private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	private volatile boolean sampling;
	private volatile int version = 60;
	private volatile boolean reject;
	private volatile Link link;

	/** A hammer with this Bluetooth name and address, paired and Bluetooth switched on. */
	public StubHammer(String name, String address) {
		this.name = name;
		this.address = address;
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

	public boolean connected() {
		return link != null;
	}

	/** The link drops, as when the hammer goes out of range. */
	public void drop() {
		Link l = link;
		if (l != null) {
			l.end();
		}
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
	public void attach(BluetoothSocket socket) {
		Link old = link;
		if (old != null) {
			old.end();
		}
		link = new Link(socket);
		link.start();
	}

	private synchronized void flush() {
		Link l = link;
		if (!sampling || l == null) {
			return;
		}
		for (int v : pending) {
			l.send(v);
		}
		pending.clear();
	}

	private synchronized void command(String text) {
		commands.add(text);
	}

	/** One connection: a reader of the app's bytes and a writer of the hammer's. */
	private class Link {
		private final BluetoothSocket socket;
		private final InputStream in;
		private final OutputStream out;
		private final LinkedBlockingQueue<Integer> outgoing = new LinkedBlockingQueue<Integer>();
		private volatile boolean ended;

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
						// the app closed the socket or the link was dropped
					}
					end();
				}
			}, "StubHammer-reader");
			Thread writer = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (!ended) {
							Integer b = outgoing.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
							if (b != null) {
								out.write(b);
								out.flush();
							}
						}
					} catch (InterruptedException | IOException e) {
						// link gone
					}
					try {
						out.close();
					} catch (IOException e) {
						// already closed
					}
				}
			}, "StubHammer-writer");
			reader.setDaemon(true);
			writer.setDaemon(true);
			reader.start();
			writer.start();
		}

		void send(int b) {
			outgoing.add(b & 0xFF);
		}

		void end() {
			ended = true;
			sampling = false;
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
				if (!socket.isConnected() && connectedOnce) {
					throw new IOException("socket closed");
				}
				if (socket.isConnected()) {
					connectedOnce = true;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			throw new IOException("link ended");
		}

		private boolean connectedOnce;

		void reply(int cmd, int value) {
			int[] frame = {0x40, cmd, value, 0};
			frame[3] = (0x40 + cmd + value) & 0xFF;
			for (int b : frame) {
				send(b);
			}
		}

		void serve() throws IOException {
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
					synchronized (StubHammer.this) {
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
					synchronized (StubHammer.this) {
						firmware.reset();
					}
				} else if (cmd == 0x17) {
					reply(0x18, reject ? 0 : 1);
				}
			}
		}
	}
}
