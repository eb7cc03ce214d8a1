/*
 * Grid menu of nine system settings in which the clicked position selects the action. Position 1
 * asks for confirmation and then resets the data with UtilTool.copyDataBase, and positions 3 to 8
 * each open a settings screen. Positions 0 and 2 fall through to the final branch, which flips a
 * 0/1 flag in the "sysset" preferences under the textKeys entry for that position and swaps the
 * cell's image to match. Back opens HtyandroidActivity instead of returning to the previous
 * screen.
 */
package com.pelralin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.pelralin.hty.activity.HtyandroidActivity;
import com.pelralin.model.ImgTextWrapper;
import com.pelralin.model.SystemImgAdapter;
import com.pelralin.util.UtilTool;

public class SystemSetActivity extends BaseActivity {
	private GridView gridView;
	/**
	 * imagesOn, imagesOff, textKeys and texts are parallel arrays read at the same grid position,
	 * so their order must stay aligned.
	 */
	private Integer[] imagesOn = { R.drawable.ckqdz_0, R.drawable.xgcs_0,
			R.drawable.scmwz_0, R.drawable.mrcs_0, R.drawable.sxx_0,
			R.drawable.cqqx_0,R.drawable.czlr_0, R.drawable.szmm_0, R.drawable.dlmm_0
			};
	private Integer[] imagesOff = { R.drawable.ckqdz_1,
			R.drawable.xgcs_1, R.drawable.scmwz_1, R.drawable.mrcs_1,
			R.drawable.sxx_1, R.drawable.cqqx_1 ,R.drawable.czlr_0, R.drawable.szmm_0, R.drawable.dlmm_0
			};
	private String[] textKeys = { "ckqdz", "xgcs", "scmwz", "mrcs", "sxx", "cqqx", "czlr", "szmm", "dlmm"};

	private String[] texts = { "查看强度值", "清空数据", "删除末尾值", "默认参数", "上下限",
			"测强曲线", "初值录入", "设置密码", "登陆密码" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemset);
		MyApplicationExit.getInstance().addActivity(this);

		gridView = (GridView) this.findViewById(R.id.gridView1);
		SystemImgAdapter systemImgAdapter = new SystemImgAdapter(this,
				this.imagesOn, this.imagesOff, this.textKeys, this.texts);
		gridView.setAdapter(systemImgAdapter);
		gridView.setOnItemClickListener(itemClickListener);
		
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			SharedPreferences mySharedPreferences = getSharedPreferences(
					"sysset", MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();

			if (position == 1) { // 清空数据
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SystemSetActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("清空数据").setMessage("确定要清空所有数据？清空后，数据无法恢复！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// Any exception from the copy is caught and reported as a failure toast.
						try {
							UtilTool.copyDataBase(SystemSetActivity.this);
							Toast.makeText(SystemSetActivity.this, "重置成功",
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(SystemSetActivity.this, "重置失败",
									Toast.LENGTH_LONG).show();
						}
					}
				});

				// The cancel button has an empty listener, so the dialog just closes.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();

			} else if (position == 3) {
				Intent intent = new Intent();
				intent.setClass(SystemSetActivity.this, DefaultSetActivity.class);
				startActivity(intent);
			} else if (position == 4) {
				Intent intent = new Intent();
				intent.setClass(SystemSetActivity.this, MaxOrMinActivity.class);
				startActivity(intent);
			}  else if (position == 5) {//测强曲线
                Intent intent = new Intent();
                intent.setClass(SystemSetActivity.this, CqqxSetActivity.class);
                startActivity(intent);
            } else if (position == 6) {//初值录入
				Intent intent = new Intent();
				intent.setClass(SystemSetActivity.this, LbyChuzhiActivity.class);
				startActivity(intent);
			} else if (position == 7) {
				Intent intent = new Intent();
				intent.setClass(SystemSetActivity.this, SetPassword.class);
				startActivity(intent);
			} else if (position == 8) {
				Intent intent = new Intent();
				intent.setClass(SystemSetActivity.this, LoginPassword.class);
				startActivity(intent);
			}else {
				// A missing flag is first stored as 0 so the read and toggle below start from a
				// known value; a first click therefore sets it to 1.
				int i = mySharedPreferences.getInt(textKeys[position], -1);
				if (i == -1) {
					editor.putInt(textKeys[position], 0);
					editor.commit();
				}

				Log.i("test_jht", "" + position);

				i = mySharedPreferences.getInt(textKeys[position], 0);

				ImgTextWrapper wrapper = (ImgTextWrapper) v.getTag();

				// Flag 0 becomes 1 and shows the imagesOff picture, and flag 1 becomes 0 and shows
				// imagesOn, so each click alternates both the image and the stored value.
				if (i == 0) {
					wrapper.getImageView().setBackgroundResource(
							imagesOff[position]);
					editor.putInt(textKeys[position], 1);
					editor.commit();
				} else {
					editor.putInt(textKeys[position], 0);
					editor.commit();
					wrapper.getImageView().setBackgroundResource(
							imagesOn[position]);
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not key repeats, triggers the jump to HtyandroidActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(SystemSetActivity.this, HtyandroidActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
