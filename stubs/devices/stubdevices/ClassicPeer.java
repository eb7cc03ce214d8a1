/* Stand-in support: the link plumbing of the classic Bluetooth (SPP) device stand-ins. */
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
 * Stand-in plumbing for classic Bluetooth devices (not a device itself): the instrument end of an
 * SPP link, played through Robolectric's ShadowBluetoothSocket streams, with {@link ShadowStubDevice}
 * handing it each socket the app opens. The device is paired (Bluetooth switched on); each connection
 * has a reader that calls {@link #serve()} for as long as the link lasts ({@link #next()} gives the
 * app's bytes one by one) and a writer of what {@link #send(int...)} queues. The link ends when the
 * app closes its socket, the app connects again or {@link #drop()} is called.
 */
public abstract class ClassicPeer implements ShadowStubDevice.Peer {

	private final String name;
	private final String address;
	private final ThreadLocal<Link> serving = new ThreadLocal<Link>();
	private volatile Link link;

	/** A device with this Bluetooth name and address, paired and Bluetooth switched on. */
	protected ClassicPeer(String name, String address) {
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

	public boolean connected() {
		return link != null;
	}

	/** The link drops, as when the device goes out of range. */
	public void drop() {
		Link l = link;
		if (l != null) {
			l.end();
		}
	}

	@Override
	public void attach(BluetoothSocket socket) {
		Link old = link;
		if (old != null) {
			old.end();
		}
		link = new Link(socket);
		link.start();
		attached();
	}

	/** Reads and answers one message of the app's, through {@link #next()} and {@link #send(int...)}. */
	protected abstract void serve() throws IOException;

	/** A new connection has come up. */
	protected void attached() {
	}

	/** A connection has ended. */
	protected void detached() {
	}

	/** Queues bytes (low 8 bits of each) for the app; lost when there is no connection. */
	protected void send(int... bytes) {
		Link l = current();
		if (l != null) {
			for (int b : bytes) {
				l.outgoing.add(b & 0xFF);
			}
		}
	}

	/** The next byte from the app. */
	protected int next() throws IOException {
		Link l = current();
		if (l == null) {
			throw new IOException("link ended");
		}
		return l.next();
	}

	/** The reader's own connection, else the present one. */
	private Link current() {
		Link l = serving.get();
		return l != null ? l : link;
	}

	/** One connection: a reader of the app's bytes and a writer of the device's. */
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
					serving.set(Link.this);
					try {
						while (!ended) {
							serve();
						}
					} catch (IOException e) {
						// the app closed the socket or the link was dropped
					}
					end();
				}
			}, "ClassicPeer-" + name + "-reader");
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
					try {
						out.close();
					} catch (IOException e) {
						// already closed
					}
				}
			}, "ClassicPeer-" + name + "-writer");
			reader.setDaemon(true);
			writer.setDaemon(true);
			reader.start();
			writer.start();
		}

		void end() {
			ended = true;
			if (link == this) {
				link = null;
			}
			detached();
		}

		/** Polls so that a closed socket ends the link. */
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
	}
}
