/*
 * Runs on the main looper and turns BluetoothService state messages and FirmUpdateThread progress
 * codes into one loading dialog, whose text is updated in place while it shows. Reaching CONNECTED
 * starts FirmUpdateThread with this handler, so the thread's reports come back here. Each final
 * outcome goes through finish, which closes the dialog, destroys the Bluetooth service and shows
 * the result in an alert.
 */
package com.pelralin.hty;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvonor.service.BluetoothService;
import com.pelralin.util.DialogUtils;

/**
 * 回弹仪固件升级：显示蓝牙连接状态，连接后启动 FirmUpdateThread 并显示其进度（101-109）
 */
public class HtyandroidHandler extends Handler {

	private final Activity activity;
	private Dialog waitingDialog;

	public HtyandroidHandler(Activity activity) {
		// Binding to the main looper lets the Bluetooth link thread and FirmUpdateThread post
		// here, while dialogs are touched only on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case BluetoothService.MESSAGE_STATE_CHANGE:
			if (msg.arg1 == BluetoothService.STATE_CONNECTING) {
				showProgress("正在连接回弹仪...");
			} else if (msg.arg1 == BluetoothService.STATE_CONNECT_FAILED) {
				finish("回弹仪连接失败！");
			} else if (msg.arg1 == BluetoothService.STATE_CONNECTED) {
				showProgress("回弹仪连接成功");
				new FirmUpdateThread(this).start();
			}
			break;
		case BluetoothService.MESSAGE_DEVICE_NOT_REGESTERD:
			finish("回弹仪(" + msg.getData().getString(BluetoothService.DEVICE_NAME) + ","
					+ msg.getData().getString(BluetoothService.DEVICE_ADDRESS) + ")未注册，请确认使用的是示例厂商出品的仪器!");
			break;
		case BluetoothService.MESSAGE_NEED_OPEN_NETWORK:
			finish("请检查并打开无线网络，请确认使用的为示例厂商出品的回弹仪。");
			break;
		case FirmUpdateThread.UPDATE_FIRM_READ_LOCAL_VERSION:
			showProgress("正在读取仪器固件版本...");
			break;
		case FirmUpdateThread.UPDATE_FIRM_READ_SERVER_VERSION:
			showProgress("正在读取服务器固件版本...");
			break;
		case FirmUpdateThread.UPDATE_FIRM_NONEED_UPDATE:
			finish("仪器固件已是最新版本，不需要更新。");
			break;
		case FirmUpdateThread.UPDATE_FIRM_DOWNLOAD_FIRM:
			showProgress("正在下载固件...");
			break;
		case FirmUpdateThread.UPDATE_FIRM_UPLOAD_FIRM:
			// The percentage is the "progress" int in the message's data bundle, 0 when absent.
			showProgress("正在更新固件..." + msg.getData().getInt("progress", 0) + "%");
			break;
		case FirmUpdateThread.UPDATE_FIRM_UPDATE_SUCCESS:
			finish("固件更新成功！");
			break;
		case FirmUpdateThread.UPDATE_FIRM_UPDATE_FAILED:
			finish("固件更新失败！");
			break;
		case 6:
			finish("无法连接固件服务器，请检查网络。");
			break;
		}
	}

	private void showProgress(String text) {
		// The text is changed in place only while a ProgressDialog is still showing; otherwise, as
		// on the first call, a new loading dialog replaces the reference.
		if (waitingDialog instanceof ProgressDialog && waitingDialog.isShowing()) {
			((ProgressDialog) waitingDialog).setMessage(text);
		} else {
			waitingDialog = DialogUtils.createLoadingDialog(activity, text, false);
		}
	}

	/** 升级结束：关闭连接并显示结果 */
	private void finish(String text) {
		DialogUtils.closeDialog(waitingDialog);
		waitingDialog = null;
		BluetoothService.destroyService();
		// No alert is shown once the activity is finishing, since the dialog would need a live
		// window.
		if (!activity.isFinishing()) {
			DialogUtils.showAlertDialog(activity, text);
		}
	}
}
