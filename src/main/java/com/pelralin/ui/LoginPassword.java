/*
 * Runs the change-password screen. Saving checks the three fields in order and compares the old
 * password with the cached user's. It then puts a User holding only the id and new password in a
 * map, queues it as a MainService Task and adds this screen to MainService.allActivity. Results
 * come back through the IActivity refresh callback. On success the cached user's password is
 * replaced with the pending value and AccountHelper.login is called again with the current cookie.
 */
package com.pelralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralin.AccountHelper;
import com.pelralin.logic.IActivity;
import com.pelralin.logic.MainService;
import com.pelralin.logic.Task;
import com.pelralin.model.User;
import com.pelralin.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginPassword extends BaseActivity implements IActivity
{

	private Button btnBack;
	private Button btnSave;
	private EditText editPwd;
	private EditText editNewPwd;
	private EditText editPwdConfirm;
	/**
	 * Result code handled in refresh as the password-change reply.
	 */
	public static final int REFRESH_SET_PWD = 1;

	/**
	 * Holds the new password between the save click and a successful refresh, which copies it into
	 * the cached user.
	 */
	private String mPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_password);

		// init starts MainService before any listener can queue a task.
		init();

		MyApplicationExit.getInstance().addActivity(this);
		editPwd = (EditText) findViewById(R.id.edit_pwd);
		editNewPwd = (EditText) findViewById(R.id.edit_newpwd);
		editPwdConfirm = (EditText) findViewById(R.id.edit_pwd_confirm);


		// 保存按钮点击事件
		btnSave = (Button) findViewById(R.id.btn_save);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				String oldPwd = editPwd.getText().toString();
				String newPwd = editNewPwd.getText().toString();
				String pwdConfirm = editPwdConfirm.getText().toString();
				// Empty checks use exact equality with "" and no trimming, so a password of spaces
				// passes them.
				if ("".equals(oldPwd))
				{
					DialogUtils.showAlertDialog(LoginPassword.this, "原密码不能为空！");
					editPwd.setFocusable(true);
					return;
				}
				if ("".equals(newPwd))
				{
					DialogUtils.showAlertDialog(LoginPassword.this, "新密码不能为空！");
					editNewPwd.setFocusable(true);
					return;
				}
				if ("".equals(pwdConfirm))
				{
					DialogUtils.showAlertDialog(LoginPassword.this, "确认密码不能为空！");
					editPwdConfirm.setFocusable(true);
					return;
				}
				// The new password and its confirmation must match exactly, including case and
				// spaces.
				if (!newPwd.equals(pwdConfirm))
				{
					DialogUtils.showAlertDialog(LoginPassword.this, "两次密码输入不相同！");
					editPwdConfirm.setFocusable(true);
					return;
				}
				// The old password is checked locally against the cached user before anything is
				// queued.
				String pwd = AccountHelper.getUser().getUserPass();
				if (!oldPwd.equals(pwd)) {
					DialogUtils.showAlertDialog(LoginPassword.this, "原密码不正确！");
					return;
				}
				Map<String, Object> mapData = new HashMap<String, Object>();
				// The request carries a new User with only the id and new password set, stored
				// under the "user" key.
				User user = new User();
				user.setUserId(AccountHelper.getUser().getUserId());
				user.setUserPass(newPwd);
				mapData.put("user", user);
				mPwd = newPwd;
				MainService.newTask(new Task(6, mapData));
				// Adding this activity to MainService.allActivity happens after the task is queued
				// on each save click.
				MainService.allActivity.add(LoginPassword.this);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoginPassword.this.finish();
			}
		});
	}

	@Override
	public void init()
	{
		startService(new Intent(this, MainService.class));
	}

	@Override
	public void refresh(Object... param)
	{

		// param[0] is cast to Integer. The code -100 and any unrecognised code show the same
		// failure toast.
		switch ((Integer) param[0])
		{
			case -100:
				Toast.makeText(this, "密码修改失败！", Toast.LENGTH_LONG).show();
				break;
			case REFRESH_SET_PWD:
				// String.valueOf turns a null result into "null", so only the exact string "ok"
				// counts as success.
				if ("ok".equals(String.valueOf(param[1])))
				{
					Toast.makeText(this, "密码修改成功！", Toast.LENGTH_LONG).show();
					AccountHelper.getUser().setUserPass(mPwd);
					// Calling login again with the existing cookie hands AccountHelper the user
					// that now holds the new password.
					AccountHelper.login(AccountHelper.getUser(), AccountHelper.getCookie());
				}
				else
				{
					Toast.makeText(this, "密码修改失败！", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				Toast.makeText(this, "密码修改失败！", Toast.LENGTH_LONG).show();
				break;

		}
	}

}
