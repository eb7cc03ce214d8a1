/*
 * Waiting dialog that fills the screen width and wraps its content height. Constructing it starts
 * the CaiyangWaitingView animation and shows the dialog straight away, so callers do not call
 * show().
 */
package com.pelralin.gjy;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pelralin.ui.R;

public class CaiyangWaitingDialog extends Dialog {

	private Callbacks callbacks;

	public CaiyangWaitingDialog(Context context, Callbacks callbacks) {
		super(context, R.style.WaitingDialog_Style);
		this.callbacks = callbacks;
		setContentView(R.layout.gjy_caiyang_waitingdialog);
		setCancelable(true);
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.WaitingDialog_PopWindowAnimStyle);
		
		CaiyangWaitingView v = (CaiyangWaitingView)findViewById(R.id.gjy_caiyang_waitingview);
		v.start();
		
		show();
	}
	
	/**
	 * Tells the caller before the default back handling cancels the dialog.
	 */
	@Override
	public void onBackPressed() {
		if (callbacks != null) {
			callbacks.onCancel();
		}
		super.onBackPressed();
	}
	
	public interface Callbacks {
		void onCancel();
	}
}
