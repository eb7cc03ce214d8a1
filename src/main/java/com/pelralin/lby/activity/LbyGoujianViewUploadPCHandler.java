/*
 * Runs the send-to-PC flow in step with Bluetooth connection messages. While connecting, it shows
 * a loading dialog. If the connection fails or the module is not registered, it closes the dialog,
 * shows an alert and clears the activity's upload device. Once connected, it sends the activity's
 * selected members through GoujianSendPCTask.
 */
package com.pelralin.lby.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.jalvonor.object.LbyGoujianObject;
import com.jalvonor.service.BluetoothService;
import com.pelralin.lby.GoujianSendPCTask;
import com.pelralin.util.DialogUtils;

public class LbyGoujianViewUploadPCHandler extends Handler {

    private LbyGoujianViewActivity activity=null;
    private Dialog dialog  = null;

    public LbyGoujianViewUploadPCHandler(LbyGoujianViewActivity activity){
        this.activity=activity;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            // 蓝牙连接状态消息
            case BluetoothService.MESSAGE_STATE_CHANGE:
                if(msg.arg1== BluetoothService.STATE_CONNECTING){
                    //正在连接
                    dialog=DialogUtils.createLoadingDialog(activity,"正在连接...",false);
                }else if(msg.arg1== BluetoothService.STATE_CONNECT_FAILED){
                    //连接失败
                    DialogUtils.closeDialog(dialog);
                    DialogUtils.showAlertDialog(activity,"连接失败，请在电脑示例回弹仪软件上，点击菜单“从手机导入构件”，打开导入功能功能");
                    // The upload device is cleared after a failure, so a later attempt starts with
                    // no device set.
                    activity.setUploadPcDevice(null);
                }else if(msg.arg1== BluetoothService.STATE_CONNECTED){
                    //连接成功
                    DialogUtils.closeDialog(dialog);
                    // The data is sent only after the connected state arrives, never while the
                    // connection is still being made.
                    uploadPC();
                }
                break;
            // 数据接入模块未注册
            case BluetoothService.MESSAGE_DEVICE_NOT_REGESTERD:
                // The device name and address are read from the message's data bundle under these
                // keys, and they are used only in the alert text.
                String mConnectedDeviceName = msg.getData().getString("device_name");
                String mac = msg.getData().getString("device_address");
                DialogUtils.closeDialog(dialog);
                DialogUtils.showAlertDialog(activity ,"数据接入模块("+mConnectedDeviceName+","+mac+")未注册，请确认使用的是示例厂商出品的模块!");
                activity.setUploadPcDevice(null);
                break;
        }
    }


    /**
     * 上传pc端
     */
    private void uploadPC(){
        GoujianSendPCTask task = new GoujianSendPCTask(activity);
        LbyGoujianObject[] goujianArray = activity.getSelectedData();
        task.execute(goujianArray);
    }
}
