/*
 * Walks the app from the splash screen to manual entry on the rebound hammer screen against a
 * StubServer, saving a numbered PNG of each screen in target/screens. Each step acts on the views
 * a user would touch, waits through AppFlow.waitFor or the main looper until the app's background
 * work shows, then moves on with AppFlow.next to the screen the last one started. Registration
 * reads its captcha and SMS code from the server, as a user would read them.
 */
package com.pelralin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralin.hty.activity.HtyCaiyangActivity;
import com.pelralin.hty.activity.HtyandroidActivity;
import com.pelralin.hty.activity.NumKeyboardView;
import com.pelralin.testing.AppFlow;
import com.pelralin.ui.IpSetActivity;
import com.pelralin.ui.LoginActivity;
import com.pelralin.ui.NewLoginActivity;
import com.pelralin.ui.R;
import com.pelralin.ui.SplashActivity;
import com.pelralin.ui.UserRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * The README's start command (build/try.sh), not a test: the app from its start as a user goes
 * through it, with a PNG of each screen in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTry {

    /**
     * Counter behind the file name prefix; shoot increments it before each write.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        // Port 0 lets the server take a free port, which the address typed below reads back.
        StubServer server = new StubServer(0, java.nio.file.Files.createTempDirectory("stub-data").toFile());
        server.start();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shoot(splash, "splash");
        // Advances the clock two seconds so the splash screen's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        IpSetActivity ipSet = AppFlow.next(splash, IpSetActivity.class);
        ((EditText) ipSet.findViewById(R.id.editIP)).setText("127.0.0.1:" + server.getPort());
        shoot(ipSet, "server-address");
        ipSet.findViewById(R.id.saveBut).performClick();
        // The save confirmation; its reference is kept so it can later be told apart from the
        // registration result dialog.
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LoginActivity login = AppFlow.next(ipSet, LoginActivity.class);
        shoot(login, "login");

        // register: the captcha and the SMS code are read from the server's log, as a user reads them
        server.addBanner("示例横幅", "", "http://127.0.0.1:" + server.getPort() + "/", "");
        // The banner just added gives the home screen one to show after login.
        login.findViewById(R.id.bt_login_register).performClick();
        UserRegisterActivity register = AppFlow.next(login, UserRegisterActivity.class);
        // Waits for the captcha image before reading the captcha text from the server log.
        AppFlow.waitFor(() -> ((ImageView) register.findViewById(R.id.user_register_valid_code_image)).getDrawable() != null);
        type(register, R.id.user_register_phone, "13900000001");
        type(register, R.id.user_register_valid_code, lastLog(server, "captcha "));
        register.findViewById(R.id.user_register_btn_send_valid_code).performClick();
        AppFlow.waitFor(() -> server.lastSmsCode("13900000001") != null);
        type(register, R.id.user_register_company, "示例单位");
        type(register, R.id.user_register_pwd, "123456");
        type(register, R.id.user_register_pwd_confirm, "123456");
        type(register, R.id.user_register_phone_code, server.lastSmsCode("13900000001"));
        shoot(register, "register");
        register.findViewById(R.id.user_register_btn_ok).performClick();
        // Both conditions are needed: the latest alert must be a new one and must carry the
        // success message.
        AppFlow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != saved
                && "注册成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        shoot(register, "registered");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not hand results between activities by itself, so the registration
        // result is delivered to login here.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(register).getResultIntent());

        type(login, R.id.et_login_pwd, "123456");
        login.findViewById(R.id.bt_login_submit).performClick();
        // Login finishes itself once signed in, and the activity it started next is the home
        // screen.
        AppFlow.waitFor(() -> login.isFinishing());
        NewLoginActivity home = AppFlow.next(login, NewLoginActivity.class);
        // The shot is taken only after the title has text, so the PNG shows it.
        AppFlow.waitFor(() -> ((TextView) home.findViewById(R.id.tv_title)).getText().length() > 0);
        shoot(home, "home");

        ((GridView) home.findViewById(R.id.gv_modules)).performItemClick(null, 0, 0);
        // Tile 0 opens the hammer screen, as the home grid's click handler maps it.
        HtyandroidActivity hammer = AppFlow.next(home, HtyandroidActivity.class);
        shoot(hammer, "rebound-hammer");

        // 手动输入: the number keyboard, with three values keyed in
        ((GridView) hammer.findViewById(R.id.gridView1)).performItemClick(null, 3, 3);
        HtyCaiyangActivity manual = AppFlow.next(hammer, HtyCaiyangActivity.class);
        type(manual, R.id.cy1_wtbh, "WT-01");
        manual.findViewById(R.id.hty_input_button).performClick();
        NumKeyboardView keys = manual.findViewById(R.id.hty_caiyang_key_board);
        // Each key is found by its digit tag and pressed the way a user would press it.
        for (char digit : "323536".toCharArray()) {
            keys.findViewWithTag(String.valueOf(digit)).performClick();
        }
        shoot(manual, "manual-entry");
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Searches from the newest line backwards; if no line has the prefix, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String lastLog(StubServer server, String prefix) {
        List<String> log = server.log();
        for (int i = log.size() - 1; ; i--) {
            if (log.get(i).startsWith(prefix)) {
                return log.get(i).substring(prefix.length());
            }
        }
    }

    private void shoot(Activity activity, String name) throws Exception {
        // Runs pending main-thread work first, so the screen is drawn in its current state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        // A fixed, exact 1080×1920 size gives every PNG the same dimensions without a real window.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names run 01-splash.png, 02-server-address.png, 03-login.png and so on.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
