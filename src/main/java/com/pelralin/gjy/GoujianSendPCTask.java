/*
 * AsyncTask that sends components over the Bluetooth service and reads a six-byte reply.
 * onPreExecute shows a cancellable dialog whose cancel sets canceled and destroys the service.
 * doInBackground writes the component count and then one JSON text per component, each XOR-encoded
 * and followed by an empty write, then reads six bytes, decodes them and returns them as text, or
 * returns an exception message. The service is destroyed once the try block ends by any path, and
 * onPostExecute closes the dialog and shows the result unless cancelled.
 */
package com.pelralin.gjy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jalvonor.object.GjyGoujianObject;
import com.jalvonor.service.BleBluetoothService;
import com.pelralin.ui.GjyMainActivity;
import com.pelralin.util.DialogUtils;

import java.io.IOException;

import org.pelralin.json.JSONObject;

/**
 * 将构件发送至电脑的任务
 */
public class GoujianSendPCTask extends AsyncTask<GjyGoujianObject, Integer, String> {

    private static final byte[] key = "0".getBytes();
    private boolean canceled;
    private Dialog waitingDialog = null;
    private GjyMainActivity activity;

    public GoujianSendPCTask(GjyMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        waitingDialog = DialogUtils.createLoadingDialog(activity, "正在发送至电脑...", new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                canceled = true;
                BleBluetoothService.destroyService();
            }
        });
    }

    /**
     * XORs each byte in place with the key byte at index i modulo the key length; running it again
     * restores the input, so the same method encodes and decodes, and null is ignored.
     */
    private void encode(byte[] bytes) {
        if (bytes == null)
            return;
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key[i % key.length];
        }
    }

    @Override
    protected String doInBackground(GjyGoujianObject... goujians) {

        //-------发送数据开始--------
        BleBluetoothService.getService().setCharacteristicNotification(true);
        //构件数量
        byte[] bytes = (goujians.length + "").getBytes();
        encode(bytes);
        BleBluetoothService.getService().write(bytes);
        BleBluetoothService.getService().write(new byte[]{});

        try {
            int length = goujians.length;
            for (int i = 0; i < length; i++) {
                GjyGoujianObject goujian = goujians[i];
                // Cancellation is checked only between components, and a cancelled run returns
                // null, which onPostExecute ignores.
                if (canceled)
                    return null;

                JSONObject json = new JSONObject(goujian);
                // The photo path fields are replaced with empty strings so that they are not sent.
                json.put("photoPath1", "");
                json.put("photoPath2", "");
                json.put("photoPath3", "");

                // getBytes with a charset name can throw UnsupportedEncodingException, an
                // IOException caught below.
                bytes = json.toString().getBytes("UTF-8");
                encode(bytes);
                BleBluetoothService.getService().write(bytes);
                BleBluetoothService.getService().write(new byte[]{});
            }

            //读取电脑返回的结果
            bytes = new byte[6];
            int j = 0;
            while (j != bytes.length) {
                bytes[j++] = (byte) BleBluetoothService.getService().read();
            }
            encode(bytes);
            return new String(bytes);
        } catch (IOException | InterruptedException io) {
            // Failures return the exception message, which onPostExecute shows like a normal
            // reply.
            return io.getMessage();
        } finally {
            BleBluetoothService.destroyService();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        DialogUtils.closeDialog(waitingDialog);
        if (canceled)
            return;

        if ("".equals(result))
            DialogUtils.showAlertDialog(activity, "");
        else
            DialogUtils.showAlertDialog(activity, "" + result);
    }
}
