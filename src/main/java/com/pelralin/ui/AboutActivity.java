/*
 * About screen that shows the version name from LRAppApplication.
 */
package com.pelralin.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.pelralin.app.LRAppApplication;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// It only has to come before setContentView, which is where BaseActivity applies it.
		activityTitle = "关于";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_version)).setText("版本 " + LRAppApplication.getVersionName());
	}
}
