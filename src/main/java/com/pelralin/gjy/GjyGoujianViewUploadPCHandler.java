/*
 * Main-thread handler for Bluetooth connection messages during a send of components to a PC. While
 * connecting it shows a loading dialog; once connected it closes that dialog and starts
 * GoujianSendPCTask with the activity's selected components. On a failed connection or a 10009
 * message it closes the dialog, shows an alert and has the activity clear its saved device.
 */
package com.pelralin.gjy;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvonor.service.BleBluetoothService;
import com.pelralin.ui.GjyMainActivity;
import com.pelralin.util.DialogUtils;

/**
 * 上传构件到电脑的Handler
 */
public class GjyGoujianViewUploadPCHandler extends Handler {
    private GjyMainActivity activity;
    private Dialog dialog;

    public GjyGoujianViewUploadPCHandler(GjyMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            //步骤
            case BleBluetoothService.MESSAGE_STATE_CHANGE: {
                //连接
                if (msg.arg1 == BleBluetoothService.STATE_CONNECTING) {
                    // Replaces any earlier dialog reference; the dialog created here is closed by
                    // the failure, connected and 10009 branches.
                    dialog = DialogUtils.createLoadingDialog(activity, "", false);
                }
                //连接失败
                else if (msg.arg1 == BleBluetoothService.STATE_CONNECT_FAILED) {
                    DialogUtils.closeDialog(dialog);
                    DialogUtils.showAlertDialog(activity, "连接失败，请在电脑示例数字回弹仪软件上，点击菜单“从手机导入构件”，打开导入功能功能");
                    activity.clearSaveDevice();
                }
                //开始发送数据
                else if (BleBluetoothService.STATE_CONNECTED == msg.arg1) {
                    DialogUtils.closeDialog(dialog);
                    uploadPC();
                }
            }
            break;
            //设备未注册
            case 10009: {
                // The 10009 message carries the device name and address in its Bundle.
                Bundle bundle = msg.getData();
                String deviceName = bundle.getString("device_name");
                String ceviceAddress = bundle.getString("device_address");
                DialogUtils.closeDialog(dialog);
                DialogUtils.showAlertDialog(activity, "" + deviceName + "," + ceviceAddress + ")未注册，请确认使用的是示例厂商出品的模块!");
                activity.clearSaveDevice();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 上传到电脑
     */
    private void uploadPC() {
        // Each call creates a new task, since an AsyncTask instance can be executed only once.
        new GoujianSendPCTask(activity).execute(activity.getSelectedData());
    }
}
