/*
 * Base activity for screens with fragments. It reuses BaseActivity's view injection after
 * setContentView and, in onCreate, colors the status bar with the resource getStatusBarColor
 * names.
 */
package com.pelralin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 含 Fragment 的界面基类：注入 @ViewInject 控件，状态栏颜色由 getStatusBarColor 决定
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setStatusBarColor(getResources().getColor(getStatusBarColor()));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		BaseActivity.injectViews(this);
	}

	/**
	 * Returns a color resource id, not a color value. Subclasses override this to change the bar.
	 */
	protected int getStatusBarColor() {
		return R.color.blue;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
