/*
 * Lets the user replace the password kept under SYS_PWD in the private "sysset" preferences file.
 * Save reads the three fields and stops with an alert at the first empty field or at a mismatch
 * between the new and confirm entries. It then compares the old entry with the stored value, and
 * only on a match writes the new one and closes; back simply closes.
 */
package com.pelralin.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelralin.util.DialogUtils;

public class SetPassword extends BaseActivity {

	private EditText editPwd;
	private EditText editNewPwd;
	private EditText editPwdConfirm;
	private Button btnSave;
	private Button btnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		MyApplicationExit.getInstance().addActivity(this);
		editPwd=(EditText)findViewById(R.id.edit_pwd);
		editNewPwd=(EditText)findViewById(R.id.edit_newpwd);
		editPwdConfirm=(EditText)findViewById(R.id.edit_pwd_confirm);
		btnSave=(Button)findViewById(R.id.btn_save);
		btnBack=(Button)findViewById(R.id.btn_back);
		btnSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String oldPwd=editPwd.getText().toString();
				String newPwd=editNewPwd.getText().toString();
				String pwdConfirm=editPwdConfirm.getText().toString();
				if("".equals(oldPwd)){
					DialogUtils.showAlertDialog(SetPassword.this, "原密码不能为空！");
					editPwd.setFocusable(true);
					return;
				}
				if("".equals(newPwd)){
					DialogUtils.showAlertDialog(SetPassword.this, "新密码不能为空！");
					editNewPwd.setFocusable(true);
					return;
				}
				if("".equals(pwdConfirm)){
					DialogUtils.showAlertDialog(SetPassword.this, "确认密码不能为空！");
					editPwdConfirm.setFocusable(true);
					return;
				}
				if(!newPwd.equals(pwdConfirm)){
					DialogUtils.showAlertDialog(SetPassword.this, "两次密码输入不相同！");
					editPwdConfirm.setFocusable(true);
					return;
				}
				SharedPreferences mySharedPreferences=getSharedPreferences("sysset", MODE_PRIVATE);
				// Before any password has been saved the key is absent, so the old entry must
				// equal Setting.DEFAULT_PASS.
				String p=mySharedPreferences.getString("SYS_PWD", Setting.DEFAULT_PASS);
				if(oldPwd.equals(p)){
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("SYS_PWD", newPwd);
				    // commit writes synchronously, so the new value is stored before finish()
				    // closes the screen; a wrong old password leaves the stored value untouched
				    // and the screen open.
				    editor.commit();
				    finish();
				}else{
					DialogUtils.showAlertDialog(SetPassword.this, "原密码不正确！");
				}
				
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}});
	}

}
