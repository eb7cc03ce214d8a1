/*
 * Sends component records to a paired computer over Bluetooth and shows the reply. The record
 * count goes out first, as decimal text, then each record as UTF-8 JSON with its photo paths
 * blanked. Each payload, and the 6-byte reply, is passed through the same XOR step. Cancelling the
 * dialog sets a flag that is checked before each record and closes the Bluetooth service.
 */
package com.pelralin.lby;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jalvonor.object.LbyGoujianObject;
import com.jalvonor.service.BluetoothService;
import com.pelralin.lby.activity.LbyGoujianViewActivity;
import com.pelralin.util.DialogUtils;

import java.io.IOException;

import org.pelralin.json.JSONObject;

public class GoujianSendPCTask extends AsyncTask<LbyGoujianObject, Integer, String> {

	private Dialog waitingDialog = null;
	private boolean canceled;
	byte[] key = "0".getBytes();

	private LbyGoujianViewActivity activity;

	public GoujianSendPCTask(LbyGoujianViewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		waitingDialog = DialogUtils.createLoadingDialog(activity,
				"正在发送至电脑...", new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						canceled = true;
						BluetoothService.destroyService();
					}
				});

	}

	/**
	 * XORs each byte in place with the key byte at i % key.length. Running it twice with the same
	 * key gives back the input, which is why the same method also decodes the reply.
	 */
	private void encode(byte[] bytes) {
		if (bytes == null) {
			return;
		}
		int len = bytes.length;
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) (bytes[i] ^ key[i % key.length]);
		}
	}

	@Override
	protected String doInBackground(LbyGoujianObject... params) {
		// The count is sent as text, so 12 records go out as the two characters "12", not as a
		// binary number.
		byte[] data = ("" + params.length).getBytes();
		encode(data);
		BluetoothService.getService().write(data);
		// 先发送个长度
		BluetoothService.getService().write(new byte[0]);
		try {
			for (LbyGoujianObject gj : params) {
				if (canceled) {
					return null;
				}
				JSONObject obj = new JSONObject(gj);
				obj.put("photoPath1", "");
				obj.put("photoPath2", "");
				obj.put("photoPath3", "");
				byte[] bytes = obj.toString().getBytes("UTF-8");
				encode(bytes);
				BluetoothService.getService().write(bytes);
				BluetoothService.getService().write(new byte[0]);
			}
			// The reply has a fixed length: exactly six bytes are read, one at a time, and then
			// decoded.
			byte[] res = new byte[6];
			for (int i = 0; i != res.length; i++) {
				res[i] = (byte) BluetoothService.getService().read();

			}
			encode(res);
			return new String(res);
		} catch (IOException e) {
			// On an I/O error the exception message is returned and shown to the user in place of
			// the reply; the finally block still closes the service.
			return e.getMessage();
		} finally {
			BluetoothService.destroyService();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		DialogUtils.closeDialog(waitingDialog);
		// After a cancel, no dialog is shown at all.
		if (canceled) {
			return;
		}
		if ("".equals(result)) {
			DialogUtils.showAlertDialog(activity, "");
		} else {
			DialogUtils.showAlertDialog(activity, "" + result);
		}

	}
}
