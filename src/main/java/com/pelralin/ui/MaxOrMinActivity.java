/*
 * Lets the user edit an upper and a lower limit, stored through LRAppApplication under P_MAX_VALUE
 * and P_MIN_VALUE. onCreate fills both fields with the saved values, or with empty text when none
 * are saved. The save listener validates both fields before anything is written. A failed check
 * shows a message dialog and leaves the screen open; a successful save shows a confirmation whose
 * button sets RESULT_OK and finishes.
 */
package com.pelralin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelralin.app.LRAppApplication;

/**
 * 上下限设置类
 */
public class MaxOrMinActivity extends BaseActivity{
	/**上限输入框*/
	private EditText maxValue;
	/**下限输入框*/
	private EditText minValue;
	/**保存按钮*/
	private Button saveBut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.max_or_min);
		//收集活动
		MyApplicationExit.getInstance().addActivity(this);
		saveBut = (Button)findViewById(R.id.button_save);
		saveBut.setOnClickListener(saveListener);
		maxValue = (EditText)findViewById(R.id.editText1);
		maxValue.setText(LRAppApplication.get("P_MAX_VALUE", ""));
		minValue = (EditText)findViewById(R.id.editText2);
		minValue.setText(LRAppApplication.get("P_MIN_VALUE", ""));
	}
	//保存
	View.OnClickListener saveListener = new View.OnClickListener(){
		public void onClick(View v) {
			//校验并保存上下限
			String maxStr = maxValue.getText().toString();
			String minStr = minValue.getText().toString();
			// Checks run in order, and the first failure shows its message without saving
			// anything. The empty checks come before parsing, both limits must lie within 10..92
			// inclusive, and text that is no number, such as a lone point, is refused.
			try {
				// Example: a max of "95" stops at the second check, a max of "50" with an empty
				// min reaches the empty-minimum message, and "abc" throws while parsing and lands
				// in the catch.
				if ("".equals(maxStr)){
					showAlertDialog("上限不能为空！");
				} else if(Double.parseDouble(maxStr)>92){
					showAlertDialog("上限不能大于92！");
				} else if (Double.parseDouble(maxStr)<10){
					showAlertDialog("上限不能小于10！");
				} else if ("".equals(minStr)){
					showAlertDialog("下限不能为空！");
				} else if(Double.parseDouble(minStr)>92){
					showAlertDialog("下限不能大于92！");
				} else if (Double.parseDouble(minStr)<10){
					showAlertDialog("下限不能小于10！");
				} else {
					// Stores the raw text as typed, so "50.0" stays "50.0" rather than the parsed
					// number.
					LRAppApplication.set("P_MAX_VALUE",maxValue.getText().toString());
					LRAppApplication.set("P_MIN_VALUE",minValue.getText().toString());
					showAlertDialog();
				}
			} catch (NumberFormatException e) {
				showAlertDialog("请输入数字！");
			}
		}
	};
	//弹出自定义窗口
	public void showAlertDialog(String msg){
		new AlertDialog.Builder(MaxOrMinActivity.this, AlertDialog.THEME_HOLO_LIGHT)
		.setTitle("回弹仪")
		.setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Sets RESULT_OK even for a validation message, but leaves the activity open so
				// the input can be corrected.
				setResult(Activity.RESULT_OK);
			}})
			.show();
	}
	//弹出自定义窗口
	public void showAlertDialog(){
		new AlertDialog.Builder(MaxOrMinActivity.this, AlertDialog.THEME_HOLO_LIGHT)
		.setTitle("回弹仪")
		.setMessage("保存成功！")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setResult(Activity.RESULT_OK);
				finish();
			}})
			.show();
	}

}
