/* Stand-in rebar detector (a device: not rebuilt, a plain stand-in) over BLE. */
package stubdevices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in rebar detector (a device: not rebuilt, a plain stand-in) on the BLE UART link of
 * {@link BleUartPeer}. Once the app has turned notifications on it sends what a test gives it, as
 * the app's DataUploadThread reads it (shared/notes/C-gjy.md §2.A):
 * - {@link #header}: FF FE, then 18 bytes: scan type (1..8), member name (12 bytes, space padded),
 *   member type (0 beam, 1 slab), X and Y design cover, X and Y design diameter;
 * - {@link #frame}: FF FF, displacement (2 bytes), signal (signed), crosshair, displacement of the
 *   rebar found (2 bytes), its cover (0 = none found), live cover;
 * - {@link #event}: FF FD code (1 cancel, 2 save, 3 change direction, 5 close the image row),
 *   {@link #deleteRow}: FF FD 04 row, {@link #rowDone}: FF FC direction row.
 * Zero-length writes from the app (its start and stop commands) are counted.
 */
public class RebarDetector extends BleUartPeer {

	private final List<byte[]> writes = new ArrayList<byte[]>();

	public RebarDetector(String name, String address) {
		super(name, address);
	}

	public void header(int smlx, String gjmc, int gjlx, int xsjhd, int ysjhd, int xzjzj, int yzjzj) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xFF);
		out.write(0xFE);
		out.write(smlx);
		byte[] name = String.format("%-12s", gjmc).getBytes(StandardCharsets.UTF_8);
		out.write(name, 0, 12);
		out.write(gjlx);
		out.write(xsjhd);
		out.write(ysjhd);
		out.write(xzjzj);
		out.write(yzjzj);
		send(out.toByteArray());
	}

	public void frame(int wy, int xinhao, int zuobiao, int gjwy, int gjhd, int sshd) {
		send(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) (wy >> 8), (byte) wy, (byte) xinhao, (byte) zuobiao,
				(byte) (gjwy >> 8), (byte) gjwy, (byte) gjhd, (byte) sshd});
	}

	public void event(int code) {
		send(new byte[]{(byte) 0xFF, (byte) 0xFD, (byte) code});
	}

	public void deleteRow(int row) {
		send(new byte[]{(byte) 0xFF, (byte) 0xFD, 4, (byte) row});
	}

	public void rowDone(int direction, int row) {
		send(new byte[]{(byte) 0xFF, (byte) 0xFC, (byte) direction, (byte) row});
	}

	/** What the app wrote, one entry a write. */
	public synchronized List<byte[]> writes() {
		return new ArrayList<byte[]>(writes);
	}

	@Override
	protected synchronized void received(byte[] value) {
		writes.add(value);
	}
}
