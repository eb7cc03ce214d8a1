/*
 * Creates dialogs that are already showing: indeterminate progress dialogs without a title, alerts
 * with one confirm button, and a two-button dialog that finishes an activity. The loading
 * overloads default to a cancelable dialog, and callers keep the returned Dialog to pass to
 * closeDialog later.
 */
package com.pelralin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具：创建的对话框都已显示
 */
public class DialogUtils {

	public static Dialog createLoadingDialog(Context context) {
		return createLoadingDialog(context, "正在加载...", true);
	}

	public static Dialog createLoadingDialog(Context context, String msg) {
		return createLoadingDialog(context, msg, true);
	}

	public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
		return ProgressDialog.show(context, null, msg, true, cancelable);
	}

	public static Dialog createLoadingDialog(Context context, String msg, DialogInterface.OnCancelListener cancelListener) {
		return ProgressDialog.show(context, null, msg, true, true, cancelListener);
	}

	/**
	 * Accepts null and a dialog that is already dismissed, so it can be called from every exit
	 * path of a task.
	 */
	public static void closeDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void showAlertDialog(Context context, String msg) {
		// With a null listener the confirm button only closes the dialog.
		showAlertDialog(context, msg, null);
	}

	public static void showAlertDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", listener).show();
	}

	/** 确认后关闭界面 */
	public static void showExitDialog(final Activity activity, String msg) {
		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button finishes the activity; cancel just closes the
						// dialog.
						activity.finish();
					}
				})
				.setNegativeButton("取消", null).show();
	}
}
