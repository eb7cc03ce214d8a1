/*
 * Runs a phone-number registration screen. On creation, and again after every SMS send attempt, it
 * fetches a captcha image in the background. sendSMS posts the phone number and typed captcha to
 * request an SMS code, then starts a 60-second countdown on the send button. register validates
 * every field locally, submits in the background, and on success returns the phone number to the
 * caller with RESULT_OK. The two loading tasks share waitingDialog. The countdown thread and the
 * UI posts share leftTime.
 */
package com.pelralin.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvonor.object.ApiResult;
import com.jalvonor.service.NetworkConnectionException;
import com.jalvonor.service.ServiceFactory;
import com.jalvonor.util.StringUtil;
import com.pelralin.util.DialogUtils;
import com.pelralin.util.NetUtil;

public class UserRegisterActivity extends BaseActivity {
    @ViewInject(id = R.id.user_register_phone) private EditText mAccount ;
    @ViewInject(id = R.id.user_register_pwd) private EditText mPwd ;
    @ViewInject(id = R.id.user_register_pwd_confirm) private EditText mPwdCheck;
    @ViewInject(id = R.id.user_register_valid_code) private EditText validCode ;
    @ViewInject(id = R.id.user_register_valid_code_image) private ImageView validCodeImage ;
    @ViewInject(id = R.id.user_register_btn_ok) private Button mSureButton ;
    @ViewInject(id = R.id.user_register_btn_cancel) private Button mCancelButton ;
    @ViewInject(id = R.id.user_register_btn_send_valid_code) private Button sendButton;
    @ViewInject(id = R.id.user_register_company) private EditText company ;
    @ViewInject(id = R.id.user_register_phone_code) private EditText phoneCode ;
    /**
     * Static, so all instances share it. The countdown worker thread posts its button updates
     * through it so they run on the handler's looper thread, not on the worker.
     */
    private static Handler handler = new Handler();
    /**
     * Countdown length in seconds, since each tick sleeps 1000 ms.
     */
    private final int TIME = 60;
    /**
     * Written by the countdown thread and read by the posted runnables; zero means no countdown is
     * running.
     */
    private int leftTime = 0;
    /**
     * Shared by the captcha task and the SMS task; if both overlap, the later onPreExecute
     * overwrites the reference that the other will close.
     */
    private Dialog waitingDialog = null ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register_activity);
        // Loads the first captcha; the View argument is unused, so null is passed.
        loadValidCode(null);
    }

    /**
     * Validation runs on the UI thread first; on failure the method returns after the validator's
     * toast, and no request is made.
     */
    public void register(View view){
        if (!isUserNameAndPwdValid()) {
            return;
        }
        new AsyncTask<Void , Void , ApiResult>(){

            @Override
            protected ApiResult doInBackground(Void... params) {
                String account = mAccount.getText().toString().trim();
                String companyName = company.getText().toString().trim() ;
                String pwd = mPwd.getText().toString().trim() ;
                String code = phoneCode.getText().toString().trim() ;
                // The captcha text is only checked for non-empty in validation; it is not part of
                // this request.
                return ServiceFactory.getDefaultRequestService().userRegister(account, companyName, pwd, code);
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);
                // On success, the confirm click passes the trimmed phone under "phone" with
                // RESULT_OK and finishes; on failure a toast shows the server message and the
                // screen stays open.
                if (result.isSuccessful()) {
                    DialogUtils.showAlertDialog(UserRegisterActivity.this, "注册成功", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent data = new Intent() ;
                            Bundle bundle = new Bundle() ;
                            bundle.putString("phone", mAccount.getText().toString().trim());
                            data.putExtras(bundle);
                            setResult(RESULT_OK, data );
                            UserRegisterActivity.this.finish();
                        }
                    });
                }else{
                    Toast.makeText(UserRegisterActivity.this, "注册失败："+result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
    /**
     * Checks run in order (blank phone, phone format, blank captcha); the first failure shows a
     * toast and returns.
     */
    public void sendSMS(View view){
        final String userName = mAccount.getText().toString().trim() ;
        final String code = validCode.getText().toString().trim() ;
        if(StringUtil.isBlank(userName)){
            Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
            return ;
        }else if(!StringUtil.isMobileNO(userName)){
            Toast.makeText(this, "手机号码格式不正确，请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return ;
        }else if(StringUtil.isBlank(code)){
            Toast.makeText(this, "请输入右边图形上的验证码", Toast.LENGTH_SHORT).show();
            return ;
        }
        new AsyncTask<Void , Void , ApiResult>(){
            @Override
            protected void onPreExecute() {
                waitingDialog = DialogUtils.createLoadingDialog(UserRegisterActivity.this , "正在发送校验码..." , false);
            }

            @Override
            protected ApiResult doInBackground(Void... params) {
                return ServiceFactory.getDefaultRequestService().sendPhoneCode(userName , code);
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);
                DialogUtils.closeDialog(waitingDialog);
                // Reloads the captcha whether or not the send succeeded, so the next attempt shows
                // a fresh image.
                loadValidCode(null);
                if (!result.isSuccessful()) {
                    Toast.makeText(UserRegisterActivity.this, "发送失败："+result.getMsg(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(UserRegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    // The loop decrements before posting, so 60 gives labels 59 down to 1, then
                    // the re-send state at 0, after 60 one-second ticks.
                    leftTime = TIME ;
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            do {
                                leftTime -- ;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The runnable reads leftTime when it runs, not when it
                                        // was posted, so it shows the current value.
                                        if (leftTime==0) {
                                            sendButton.setEnabled(true);
                                            sendButton.setText("重新发送");
                                        }else{
                                            // Disabled during the countdown so another send cannot
                                            // be started from this button.
                                            sendButton.setEnabled(false);
                                            sendButton.setText(leftTime+"秒");
                                        }
                                    }
                                });
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } while (leftTime != 0);
                        }
                    }).start();
                }
            }
        }.execute();
    }

    /**
     * Finishes without setResult, so the caller receives the default RESULT_CANCELED.
     */
    public void cancel(View view){
        this.finish();
    }

    /**
     * Checks in a fixed order and toasts only the first failure; for example, an empty company
     * plus a malformed phone shows only the company message. The password fields are compared
     * untrimmed.
     */
    public boolean isUserNameAndPwdValid() {
        String account = mAccount.getText().toString().trim() ;
        String company = this.company.getText().toString().trim() ;
        String pwd = mPwd.getText().toString();
        String pwdCheckStr = mPwdCheck.getText().toString();
        String phoneCode = this.phoneCode.getText().toString().trim() ;
        String valid_code = validCode.getText().toString().trim() ;
        if (account.equals("")) {
            Toast.makeText(this , "请输入您的手机号码" , Toast.LENGTH_SHORT).show();
            return false ;
        }else if(StringUtil.isBlank(company)){
            Toast.makeText(this , "请输入您的单位名称" , Toast.LENGTH_SHORT).show();
            return false ;
        }else if(!StringUtil.isMobileNO(account)){
            Toast.makeText(this , "手机号码格式不正确，请输入正确的手机号码" , Toast.LENGTH_SHORT).show();
            return false ;
        }else if (pwd.equals("")) {
            Toast.makeText(this , "请输入您的登录密码" , Toast.LENGTH_SHORT).show();
            return false ;
        }else if (pwdCheckStr.equals("")) {
            Toast.makeText(this , "请输入确认密码" , Toast.LENGTH_SHORT).show();
            return false ;
        }else if (!pwd.equals(pwdCheckStr)) {
            Toast.makeText(this , "两次输入的密码不一致" , Toast.LENGTH_SHORT).show();
            return false ;
        }else if (valid_code.equals("")) {
            Toast.makeText(this , "请输入右边图形上的验证码" , Toast.LENGTH_SHORT).show();
            return false ;
        }else if (phoneCode.equals("")) {
            Toast.makeText(this , "请输入您手机接收到的校验码" , Toast.LENGTH_SHORT).show();
            return false ;
        }
        return true ;
    }

    /**
     * Takes a View so it can serve as a click handler; the parameter itself is unused.
     */
    public void loadValidCode(View view){
        new AsyncTask<Void , Void , Bitmap>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitingDialog = DialogUtils.createLoadingDialog(UserRegisterActivity.this , "..." , false);
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // The relative path is resolved by NetUtil; on NetworkConnectionException the
                    // task yields null.
                    return NetUtil.getImageFromUrl("api/public/captcha.htm");
                } catch (NetworkConnectionException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap image) {
                super.onPostExecute(image);
                DialogUtils.closeDialog(waitingDialog);
                // A null bitmap clears the image view when the download failed.
                validCodeImage.setImageBitmap(image);
            }
        }.execute() ;

    }
}
