/*
 * Shows the server address and lets the user change it. On create it fills the field from the
 * "setting_ip" value in the default shared preferences, or from LRAppApplication.getServiceUrl()
 * when nothing is saved. Save rejects a blank address and stores a valid one in both places. After
 * the user confirms, it opens the login screen and closes this one.
 */
package com.pelralin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvonor.util.StringUtil;
import com.pelralin.app.LRAppApplication;
import com.pelralin.util.DialogUtils;

//服务器地址设置
public class IpSetActivity extends BaseActivity{
	private EditText editIp;
	private Button saveBut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationExit.getInstance().addActivity(this);
		setContentView(R.layout.ip_set);
		editIp = (EditText) findViewById(R.id.editIP);
		saveBut = (Button) findViewById(R.id.saveBut);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String ip = sp.getString("setting_ip", "");
		
		// getString returns the "" default when the key has never been written, so an empty value
		// means "not saved yet".
		if("".equals(ip)){
			editIp.setText(LRAppApplication.getServiceUrl());
		}else{
			editIp.setText(ip);
		}
		saveBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ip = editIp.getText().toString();
				if(StringUtil.isBlank(ip)){
					DialogUtils.showAlertDialog(IpSetActivity.this, "服务器地址不能为空！");
					return;
				}else{
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(IpSetActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("setting_ip", ip);
					// The in-memory URL is updated together with the preference, so code reading
					// LRAppApplication.getServiceUrl() sees the new address without a restart.
					LRAppApplication.setServiceUrl(ip);
					// commit() writes synchronously, so the address is stored before the
					// confirmation dialog appears.
					editor.commit();
					
					new AlertDialog.Builder(IpSetActivity.this,AlertDialog.THEME_HOLO_LIGHT)
					.setTitle("保存成功")
					.setMessage("服务器地址已保存。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the dialog's OK button moves on to login; the saved
									// values are already in place by then.
									LoginActivity.show(IpSetActivity.this);
									finish();
								}
							}).show();
				}
			}
		});
	}
}
