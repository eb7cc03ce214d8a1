/*
 * Main menu screen. ImageAdapterMain fills the grid, and a tap on cell 0 to 5 builds an Intent for
 * the matching screen and starts it.
 */
package com.pelralin.hty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelralin.model.ImageAdapterMain;
import com.pelralin.ui.BaseActivity;
import com.pelralin.ui.GongchengActivity;
import com.pelralin.ui.LvDingActivity;
import com.pelralin.ui.MyApplicationExit;
import com.pelralin.ui.PrintActivity;
import com.pelralin.ui.R;
import com.pelralin.ui.SystemSetActivity;

/**
 * 回弹检测主页：采样、查看、设置、手动输入、率定、打印
 */
public class HtyandroidActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be set before setContentView, because BaseActivity's setContentView is
		// what applies it.
		this.activityTitle = "回弹检测";
		setContentView(R.layout.htyandroid);
		MyApplicationExit.getInstance().addActivity(this);

		GridView gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new ImageAdapterMain(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位置与 ImageAdapterMain 的 texts 一一对应
				Intent intent = new Intent();
				// Each case sets the target class on the shared Intent. A position outside 0..5
				// returns before startActivity, so nothing opens.
				switch (position) {
					case 0: // 采样
						intent.setClass(HtyandroidActivity.this, GongchengActivity.class);
						break;
					case 1: // 查看
						intent.setClass(HtyandroidActivity.this, GoujianActivity.class);
						break;
					case 2: // 设置
						intent.setClass(HtyandroidActivity.this, SystemSetActivity.class);
						break;
					case 3: // 手动输入
						intent.setClass(HtyandroidActivity.this, HtyCaiyangActivity.class);
						// The manual-input cell is the only one that adds an extra: SDSR with the
						// string "1".
						intent.putExtra("SDSR", "1");
						break;
					case 4: // 率定
						intent.setClass(HtyandroidActivity.this, LvDingActivity.class);
						break;
					case 5: // 打印
						intent.setClass(HtyandroidActivity.this, PrintActivity.class);
						break;
					default:
						return;
				}
				startActivity(intent);
			}
		});
	}
}
