/*
 * Runs the login screen. The static show method sends users with a stored cookie straight to
 * NewLoginActivity. Otherwise it opens this screen, whose text watchers keep the delete icons and
 * the submit button's look in step with the two input fields. login checks the input and the
 * network, then runs UserLoginTask. That task calls the request service off the UI thread and, on
 * success, saves account details to the "sysset" preferences, hands the user to AccountHelper,
 * opens NewLoginActivity and finishes. Menu callbacks open other screens, guard Setting behind a
 * stored password, or start Bluetooth device selection, which ends in connect.
 */
package com.pelralin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonor.object.ApiResult;
import com.jalvonor.service.BluetoothService;
import com.jalvonor.service.ServiceFactory;
import com.pelralin.AccountHelper;
import com.pelralin.app.LRAppApplication;
import com.pelralin.hty.HtyandroidHandler;
import com.pelralin.model.User;
import com.pelralin.util.DialogUtils;
import com.pelralin.util.NetUtil;

public class LoginActivity extends BlueToothActivity {

    /**
     * Loading dialog created in UserLoginTask.onPreExecute and closed at the start of
     * onPostExecute.
     */
    private Dialog waitingDialog;
    /**
     * Request code passed when starting UserRegisterActivity and matched in onActivityResult to
     * pick up the registered phone number.
     */
    private int REQUEST_REGISTER_CODE = 1000;
    /**
     * Replaced by a new HtyandroidHandler on every connect call and handed to the shared
     * BluetoothService.
     */
    private Handler mHandler = null;

    @ViewInject(id = R.id.et_login_username)
    EditText mEtLoginUsername;

    @ViewInject(id = R.id.et_login_pwd)
    EditText mEtLoginPwd;

    @ViewInject(id = R.id.bt_login_submit)
    Button mBtLoginSubmit;

    @ViewInject(id = R.id.iv_login_logo)
    ImageView mIvLoginLogo;

    @ViewInject(id = R.id.ll_login_username)
    LinearLayout mLlLoginUsername;

    @ViewInject(id = R.id.ll_login_pwd)
    LinearLayout mLlLoginPwd;

    @ViewInject(id = R.id.tv_login_forget_pwd)
    TextView mTvLoginForgetPwd;

    @ViewInject(id = R.id.iv_login_username_del)
    ImageView mIvLoginUsernameDel;

    @ViewInject(id = R.id.iv_login_pwd_del)
    ImageView mIvLoginPwdDel;

    @ViewInject(id = R.id.bt_login_register)
    Button mBtLoginRegister;

    @ViewInject(id = R.id.iv_login_hold_pwd)
    ImageView mIvHoldPwd;

    /**
     * Login task in flight; both onPostExecute and onCancelled set it back to null.
     */
    private UserLoginTask mAuthTask;

    /**
     * 跳转到登录界面，已登录时跳转到主界面
     *
     * @param activity
     */
    public static void show(Activity activity) {

        // TextUtils.isEmpty treats both null and "" as empty, so a missing cookie also shows this
        // login screen.
        if (TextUtils.isEmpty(AccountHelper.getCookie())) {
            Intent it = new Intent(activity, LoginActivity.class);
            activity.startActivity(it);
        } else {
            NewLoginActivity.show(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_login);

        mEtLoginUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a username of only spaces still hides the delete icon.
                if (s.toString().trim().length() > 0) {
                    mLlLoginUsername.setBackgroundResource(R.drawable.bg_login_input_ok);
                    mIvLoginUsernameDel.setVisibility(View.VISIBLE);
                } else {
                    mLlLoginUsername.setBackgroundResource(R.drawable.bg_login_input_ok);
                    mIvLoginUsernameDel.setVisibility(View.INVISIBLE);
                }

                // The submit button's look depends only on the password. It is recomputed here and
                // in the password watcher so it stays current whichever field the user edits.
                if (!TextUtils.isEmpty(mEtLoginPwd.getText().toString().trim())) {
                    mBtLoginSubmit.setBackgroundResource(R.drawable.bg_login_submit);
                    mBtLoginSubmit.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mBtLoginSubmit.setBackgroundResource(R.drawable.bg_login_submit_lock);
                    mBtLoginSubmit.setTextColor(getResources().getColor(R.color.account_lock_font_color));
                }
            }
        });

        mEtLoginPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This check uses the untrimmed length, so a single space shows the delete icon.
                // The button check below trims, so that space still leaves the submit button
                // locked.
                if (s.length() > 0) {
                    mLlLoginPwd.setBackgroundResource(R.drawable.bg_login_input_ok);
                    mIvLoginPwdDel.setVisibility(View.VISIBLE);
                } else {
                    mIvLoginPwdDel.setVisibility(View.INVISIBLE);
                }

                String userName = mEtLoginUsername.getText().toString().trim();
                // This fires on every password edit while the username is blank, so each keystroke
                // in that case raises another toast.
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(LoginActivity.this, "请输入手机号或帐号", Toast.LENGTH_SHORT).show();
                }

                if (!TextUtils.isEmpty(mEtLoginPwd.getText().toString().trim())) {
                    mBtLoginSubmit.setBackgroundResource(R.drawable.bg_login_submit);
                    mBtLoginSubmit.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mBtLoginSubmit.setBackgroundResource(R.drawable.bg_login_submit_lock);
                    mBtLoginSubmit.setTextColor(getResources().getColor(R.color.account_lock_font_color));
                }
            }
        });

    }

    public void login(View view) {
        // 校验登录信息
        String username = mEtLoginUsername.getText().toString().trim();
        String pwd = mEtLoginPwd.getText().toString().trim();

        // Both values are trimmed, so a username of "  " fails this check just like an empty one.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(username)) {
            this.showToast("请输入帐号和密码");
            return;
        }

        // The network is checked before any task is created, so no loading dialog appears when
        // offline.
        if (!NetUtil.checkNet(this)) {
            this.showToast("无法连接网络，请检查您的网络设置");
            return;
        }
        // 执行异步登录请求
        mAuthTask = new UserLoginTask();
        // The array order must match doInBackground, which reads params[0] as the username and
        // params[1] as the password.
        mAuthTask.execute(new String[]{username, pwd});
    }

    public void clear(View v) {
        switch (v.getId()) {
            case R.id.iv_login_username_del:
                // Clearing the text fires the field's watcher, which hides its delete icon, and
                // for the password field locks the submit button.
                mEtLoginUsername.setText(null);
                break;
            case R.id.iv_login_pwd_del:
                mEtLoginPwd.setText(null);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    /**
     * 用户登录异步操作
     */
    private class UserLoginTask extends AsyncTask<String, Void, ApiResult> {
        @Override
        protected void onPreExecute() {
            waitingDialog = DialogUtils.createLoadingDialog(LoginActivity.this, "正在登录...", false);
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            // Runs on the AsyncTask worker thread. A null return is treated in onPostExecute as a
            // network failure.
            return ServiceFactory.getDefaultRequestService().login(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(final ApiResult result) {
            // The dialog is closed before branching so that every outcome, including failure,
            // dismisses it.
            DialogUtils.closeDialog(waitingDialog);
            mAuthTask = null;

            // Three outcomes: null means no response came back, isSuccessful false means the
            // server rejected the credentials, and anything else carries a User.
            if (result == null) {
                Toast.makeText(LoginActivity.this, "登录失败，可能是网络连接存在问题。", Toast.LENGTH_LONG).show();
            } else if (!result.isSuccessful()) {
                showToast("登录失败，账号或密码错误");
            } else {
                final User data = (User) result.getData();
                //保存账号信息
                SharedPreferences sysconfig = getSharedPreferences("sysset", MODE_PRIVATE);
                SharedPreferences.Editor ed = sysconfig.edit();
                // This stores the raw field text, not the trimmed username sent to the server, so
                // surrounding spaces are kept in "PM_LOGIN_NAME".
                ed.putString("PM_LOGIN_NAME", mEtLoginUsername.getText().toString());
                ed.putInt("PM_USERID", (int) data.getUserId());
                ed.putInt("PM_CUSTOMID", (int) data.getCustomId());
                // commit writes synchronously, so the preferences are saved even when
                // AccountHelper.login below returns false.
                ed.commit();
                // The screen switches to NewLoginActivity and finishes only when AccountHelper
                // accepts the user and cookie. Otherwise the user stays here.
                if (AccountHelper.login(data, data.getCookie())) {
                    showToast("登录成功");

                    NewLoginActivity.show(LoginActivity.this);
                    LoginActivity.this.finish();
                } else {

                    showToast("登录失败：051");
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Only the task reference is cleared here; the waiting dialog is closed only in
            // onPostExecute.
            mAuthTask = null;
        }
    }

    public void jianyi(MenuItem mi) {
        Intent it = new Intent();
        it.setClass(LoginActivity.this, JianyiActivity.class);
        startActivity(it);
    }

    /*
     * 注册
     */
    public void register(View view) {
        Intent it = new Intent();
        it.setClass(LoginActivity.this, UserRegisterActivity.class);
        // Started for a result so that onActivityResult can fill in the phone number the
        // registration screen returns.
        this.startActivityForResult(it, REQUEST_REGISTER_CODE);
    }

    /**
     * <1>IntentClass:关于
     */
    public void about(MenuItem mi) {
        Intent it = new Intent();
        it.setClass(LoginActivity.this, AboutActivity.class);
        startActivity(it);
    }

    /**
     * <1>IntentClass:蓝牙更新
     */
    public void updateHtyFirmware(MenuItem mi) {
        // Device choice is delegated to the base activity's selectDevice; connect below is the
        // override that opens the link.
        selectDevice();
    }

    public void scan(MenuItem item) {
    }

    public void logout(MenuItem item) {
    }

    /**
     * <1>IntentClass:登录系统需要密码才能设置参数
     */
    public void setting(MenuItem mi) {
        // The dialog view is inflated up front so the OK handler can read editText1 from it after
        // the user types.
        final View passView = LayoutInflater.from(this).inflate(
                R.layout.passwd_dlg, null);
        new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT).setTitle("请输入密码")
                .setView(passView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        EditText editText1 = (EditText) passView.findViewById(R.id.editText1);
                        // The entered text must exactly equal the stored "SYS_PWD" value, falling
                        // back to Setting.DEFAULT_PASS. No trimming is done, so an extra space
                        // fails.
                        String pwd = LRAppApplication.get("SYS_PWD", Setting.DEFAULT_PASS);
                        if (!pwd.equals(editText1.getText().toString())) {
                            // A wrong password only shows an alert whose button does nothing, and
                            // the Setting screen is not opened.
                            new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("示例公司")
                                    .setMessage("密码错误！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface pDialog, int pWhich) {
                                        }
                                    }).show();
                        } else {
                            Intent it = new Intent();
                            it.setClass(LoginActivity.this,Setting.class);
                            startActivity(it);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
        return;
    }

    @Override
    protected void connect(BluetoothDevice device) {
        // A fresh handler bound to this activity is made on each connect so Bluetooth events come
        // back to the current screen.
        mHandler = new HtyandroidHandler(this);
        // The service is created once; later connects reuse it and only swap in the new handler
        // before connecting.
        if (BluetoothService.getService() == null) {
            BluetoothService.createService(this, mHandler, false);
        } else {
            BluetoothService.getService().setmHandler(mHandler);
        }
        BluetoothService.getService().connect(device);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the registration request is used. Its extras must then hold a
        // "phone" string, which becomes the username.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_REGISTER_CODE) {
                String username = data.getExtras().getString("phone");
                mEtLoginUsername.setText(username);
            }
        }
    }
}
