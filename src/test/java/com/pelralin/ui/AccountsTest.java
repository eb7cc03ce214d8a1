/*
 * Drives the sign-in, registration, feedback, settings and home screens through Robolectric
 * against a stub server that setUp starts afresh for every test, seeded with one account. Each
 * test walks from screen to screen with AppFlow.next, types into fields, clicks buttons, then
 * waits on toasts, dialogs or finishing state with AppFlow.waitFor, which keeps idling the main
 * looper so background replies reach the screen. Screens that start MainService get it created by
 * startService and destroyed in tearDown. The server's log, SMS codes and feedback list show what
 * actually reached it.
 */
package com.pelralin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalvonor.object.ApiResult;
import com.jalvonor.service.ServiceFactory;
import com.pelralin.AccountHelper;
import com.pelralin.app.LRAppApplication;
import com.pelralin.app.banner.BannerView;
import com.pelralin.logic.MainService;
import com.pelralin.model.User;
import com.pelralin.testing.AppFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** S3-S11: sign-in, accounts, home and settings against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The account setUp adds to the stub; logIn and the direct login calls use it with password
     * pw1.
     */
    private static final String PHONE = "13800000001";

    private StubServer server;
    /**
     * Set only by startService, so it stays null in tests whose screens start no service, which is
     * why tearDown checks it.
     */
    private ServiceController<MainService> service;

    @Before
    public void setUp() throws Exception {
        // Binds a free loopback port and writes its URL into the app's settings, so every request
        // of this test goes to this stub.
        server = AppFlow.startServer();
        server.addAccount(PHONE, "pw1", "示例单位");
    }

    @After
    public void tearDown() {
        if (service != null) {
            // The service is destroyed before the server stops, so it has no work left that could
            // still reach the server.
            service.destroy();
        }
        server.stop();
    }

    /** The login form, reached from the start as the app reaches it. */
    private LoginActivity loginForm() {
        // AppFlow.next throws unless the splash's next started screen is LoginActivity, which
        // holds only while no user is signed in.
        return AppFlow.next(StartTest.splash(), LoginActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void toast(String text) {
        // Waits until the latest toast has exactly this text, failing with an AssertionError after
        // 10 s.
        AppFlow.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks an item of the login menu, as the action bar's overflow does. */
    private static void menu(LoginActivity login, int id) {
        // The popup only supplies an empty Menu for the login screen to fill with its own items;
        // the anchor view does not matter.
        PopupMenu popup = new PopupMenu(login, login.findViewById(R.id.bt_login_submit));
        login.onCreateOptionsMenu(popup.getMenu());
        popup.getMenu().performIdentifierAction(id, 0);
    }

    /** Creates the MainService the screen started, as the system would. */
    private void startService(Activity a) {
        // Takes the next started-service intent and checks that it targets MainService; create()
        // runs only onCreate, not onStartCommand.
        Intent intent = shadowOf(a).getNextStartedService();
        assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(MainService.class, intent).create();
    }

    private NewLoginActivity logIn() {
        LoginActivity login = loginForm();
        type(login, R.id.et_login_username, PHONE);
        type(login, R.id.et_login_pwd, "pw1");
        login.findViewById(R.id.bt_login_submit).performClick();
        // A successful login finishes the form; waiting for that ensures the home screen's intent
        // has been recorded before next reads it.
        AppFlow.waitFor(login::isFinishing);
        return AppFlow.next(login, NewLoginActivity.class);
    }

    @Test
    public void aRegisteredAccountLogsInToTheHome() {
        logIn();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, AccountHelper.getUser().getUserAccount());
        assertEquals("pw1", AccountHelper.getUser().getUserPass());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() {
        LoginActivity login = loginForm();
        type(login, R.id.et_login_username, PHONE);
        login.findViewById(R.id.bt_login_submit).performClick();
        assertEquals("请输入帐号和密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_pwd, "wrong");
        login.findViewById(R.id.bt_login_submit).performClick();
        toast("登录失败，账号或密码错误");
        assertFalse(login.isFinishing());
        // No cookie stored means the refused attempt left no session behind.
        assertNull(AccountHelper.getCookie());
    }

    @Test
    public void aSignedInUserSkipsTheLoginForm() {
        // Signs in through the request service without the UI, then stores the user and cookie, so
        // the splash sees a signed-in user.
        User user = (User) ServiceFactory.getDefaultRequestService().login(PHONE, "pw1").getData();
        AccountHelper.login(user, user.getCookie());
        AppFlow.next(StartTest.splash(), NewLoginActivity.class);
    }

    @Test
    public void theServerDownGivesAFailedResult() {
        // With the server stopped the connection fails, and the result carries a failure message
        // instead of throwing.
        server.stop();
        ApiResult result = ServiceFactory.getDefaultRequestService().login(PHONE, "pw1");
        assertFalse(result.isSuccessful());
        assertTrue(result.getMsg(), result.getMsg().startsWith("网络连接失败"));
    }

    private String captcha(UserRegisterActivity register) {
        // The captcha image shows only after its request reached the stub, so the stub has logged
        // the code by then. The log is searched from its end for the last "captcha " entry, and
        // substring(8) drops that 8-character prefix; with no such entry, log.get(-1) throws.
        AppFlow.waitFor(() -> ((ImageView) register.findViewById(R.id.user_register_valid_code_image)).getDrawable() != null);
        List<String> log = server.log();
        for (int i = log.size() - 1; ; i--) {
            if (log.get(i).startsWith("captcha ")) {
                return log.get(i).substring(8);
            }
        }
    }

    private UserRegisterActivity registerForm(LoginActivity login, String phone) {
        login.findViewById(R.id.bt_login_register).performClick();
        UserRegisterActivity register = AppFlow.next(login, UserRegisterActivity.class);
        type(register, R.id.user_register_phone, phone);
        type(register, R.id.user_register_valid_code, captcha(register));
        // Sends the phone and captcha to ask the stub for an SMS code.
        register.findViewById(R.id.user_register_btn_send_valid_code).performClick();
        return register;
    }

    @Test
    public void registeringBringsThePhoneBackToTheLoginForm() {
        LoginActivity login = loginForm();
        UserRegisterActivity register = registerForm(login, "13900000002");
        toast("发送成功");
        // The send button turning into its countdown text shows that the SMS request succeeded.
        AppFlow.waitFor(() -> "59秒".equals(((TextView) register.findViewById(R.id.user_register_btn_send_valid_code)).getText().toString()));
        type(register, R.id.user_register_company, "示例单位");
        type(register, R.id.user_register_pwd, "pw2");
        type(register, R.id.user_register_pwd_confirm, "pw2");
        // The stub keeps the SMS code it produced for each phone, so the test can type the right
        // one.
        type(register, R.id.user_register_phone_code, server.lastSmsCode("13900000002"));
        register.findViewById(R.id.user_register_btn_ok).performClick();
        AppFlow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "注册成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Confirming the success dialog finishes the register screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(register.isFinishing());
        // Robolectric does not pass results between separately built activities, so the register
        // screen's result intent is handed to the login form by hand; this fills the username
        // field with the new phone.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("13900000002", ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
        // The new account really exists on the stub.
        assertTrue(ServiceFactory.getDefaultRequestService().login("13900000002", "pw2").isSuccessful());
    }

    @Test
    public void aBadCaptchaOrSmsCodeIsRefused() {
        LoginActivity login = loginForm();
        login.findViewById(R.id.bt_login_register).performClick();
        UserRegisterActivity register = AppFlow.next(login, UserRegisterActivity.class);
        type(register, R.id.user_register_phone, "13900000003");
        // The "x" prefix makes the captcha wrong, so the stub refuses to send an SMS.
        type(register, R.id.user_register_valid_code, "x" + captcha(register));
        register.findViewById(R.id.user_register_btn_send_valid_code).performClick();
        toast("发送失败：图形验证码错误");

        // Reads the latest captcha entry again and sends the code unchanged.
        type(register, R.id.user_register_valid_code, captcha(register));
        register.findViewById(R.id.user_register_btn_send_valid_code).performClick();
        toast("发送成功");
        type(register, R.id.user_register_company, "示例单位");
        type(register, R.id.user_register_pwd, "pw3");
        type(register, R.id.user_register_pwd_confirm, "pw3");
        // A code the stub never sent, so registration is refused and the screen stays open.
        type(register, R.id.user_register_phone_code, "0000000");
        register.findViewById(R.id.user_register_btn_ok).performClick();
        toast("注册失败：短信校验码错误");
        assertFalse(register.isFinishing());
    }

    @Test
    public void feedbackReachesTheServerOrSaysItFailed() {
        LoginActivity login = loginForm();
        menu(login, R.id.menu_jianyi);
        JianyiActivity jianyi = AppFlow.next(login, JianyiActivity.class);
        startService(jianyi);
        type(jianyi, R.id.edit_title, "建议标题");
        type(jianyi, R.id.edit_phone, PHONE);
        type(jianyi, R.id.edit_neirong, "建议内容");
        jianyi.findViewById(R.id.btn_submit).performClick();
        toast("建议提交成功！");
        // The stub records each submitted feedback; one submission gives one entry, containing the
        // typed content.
        assertEquals(1, server.feedback().size());
        assertTrue(server.feedback().get(0).contains("建议内容"));

        // with the server down the failed task reaches the screen
        server.stop();
        jianyi.findViewById(R.id.btn_submit).performClick();
        toast("建议提交失败！");
    }

    @Test
    public void aboutOpensFromTheLoginMenu() {
        LoginActivity login = loginForm();
        menu(login, R.id.menu_about);
        AboutActivity about = AppFlow.next(login, AboutActivity.class);
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    private AlertDialog passwordDialog(LoginActivity login, String password) {
        menu(login, R.id.menu_setting);
        // The latest dialog is the password prompt that the settings menu item opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's button handling run: either an error dialog or the start of
        // Setting.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void settingsBehindTheSettingsPassword() {
        LoginActivity login = loginForm();
        passwordDialog(login, "123");
        // A wrong password shows a new dialog with that message and starts no screen.
        assertEquals("密码错误！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // 000000 is accepted while the settings password has not been changed in this test.
        passwordDialog(login, "000000");
        Setting setting = AppFlow.next(login, Setting.class);
        ((EditTextPreference) setting.findPreference("setting_ip")).setText("127.0.0.1:9/");
        assertEquals("http://127.0.0.1:9/", LRAppApplication.getServiceUrl());
        ((CheckBoxPreference) setting.findPreference("setting_zdsc")).setChecked(true);
        assertTrue(LRAppApplication.isZdsc());
        assertEquals("自动上传", setting.findPreference("setting_zdsc").getSummary().toString());
    }

    @Test
    public void theSettingsPasswordChanges() {
        LoginActivity login = loginForm();
        passwordDialog(login, "000000");
        Setting setting = AppFlow.next(login, Setting.class);
        Preference dwmm = setting.findPreference("setting_dwmm");
        // Calls the preference's own click listener, which starts SetPassword from the settings
        // screen.
        dwmm.getOnPreferenceClickListener().onPreferenceClick(dwmm);
        SetPassword set = AppFlow.next(setting, SetPassword.class);
        type(set, R.id.edit_pwd, "000000");
        type(set, R.id.edit_newpwd, "4321");
        type(set, R.id.edit_pwd_confirm, "4321");
        set.findViewById(R.id.btn_save).performClick();
        assertTrue(set.isFinishing());
        // The new password lands in the sysset preferences under SYS_PWD, and the settings prompt
        // then accepts 4321 instead of 000000.
        assertEquals("4321", set.getSharedPreferences("sysset", Context.MODE_PRIVATE).getString("SYS_PWD", ""));
        passwordDialog(login, "4321");
        AppFlow.next(login, Setting.class);
    }

    @Test
    public void theLoginPasswordChangesOnTheServer() {
        logIn();
        // Built directly rather than reached through a menu; the logIn before it provides the
        // signed-in user whose password changes.
        LoginPassword screen = Robolectric.buildActivity(LoginPassword.class).setup().get();
        startService(screen);
        type(screen, R.id.edit_pwd, "pw1");
        type(screen, R.id.edit_newpwd, "pw9");
        type(screen, R.id.edit_pwd_confirm, "pw9");
        screen.findViewById(R.id.btn_save).performClick();
        toast("密码修改成功！");
        // The change shows in both places: the stored user carries pw9, and the stub accepts pw9
        // at login.
        assertEquals("pw9", AccountHelper.getUser().getUserPass());
        assertTrue(ServiceFactory.getDefaultRequestService().login(PHONE, "pw9").isSuccessful());
    }

    @Test
    public void theHomeShowsServerBannersThatOpenTheirPage() {
        // Banner links point at the stub itself, so the WebActivity URL can be checked exactly.
        String one = LRAppApplication.getServiceUrl() + "one.html";
        server.addBanner("横幅一", "pictures/b1.png", one, "");
        server.addBanner("横幅二", "pictures/b2.png", one + "?2", "");
        NewLoginActivity home = logIn();
        TextView title = home.findViewById(R.id.tv_title);
        AppFlow.waitFor(() -> "横幅一".equals(title.getText().toString()));
        BannerView pager = home.findViewById(R.id.banner_view);
        // With two banners, position 2 is expected to show the first banner's title again, so the
        // pager's positions wrap round the banner list.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("横幅一", title.getText().toString());
        // Several pager children may carry the first banner's description; each one is clicked,
        // and the next started activity is the one checked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("横幅一".equals(pager.getChildAt(i).getContentDescription())) {
                pager.getChildAt(i).performClick();
            }
        }
        WebActivity web = AppFlow.next(home, WebActivity.class);
        assertEquals(one, shadowOf(web.mWebView).getLastLoadedUrl());
        // With two history entries the WebView can go back, so back navigates once inside it
        // instead of finishing the screen.
        shadowOf(web.mWebView).pushEntryToHistory(one);
        shadowOf(web.mWebView).pushEntryToHistory(one + "#next");
        web.onBackPressed();
        assertEquals(1, shadowOf(web.mWebView).getGoBackInvocations());
        assertFalse(web.isFinishing());

        GridView tiles = home.findViewById(R.id.gv_modules);
        // The home grid holds six module tiles; clicking position 3 opens no screen.
        assertEquals(6, tiles.getAdapter().getCount());
        tiles.performItemClick(null, 3, 3);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
