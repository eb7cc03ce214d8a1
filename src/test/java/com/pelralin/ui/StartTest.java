/*
 * Robolectric tests of the first start. Each builds the splash activity and advances the paused
 * main looper past its delay, then follows the started activity to the server address screen and
 * drives that screen's field, save button and dialogs. Dialogs and started activities are read
 * back through Robolectric shadows, so the looper must be idled before those checks.
 */
package com.pelralin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.pelralin.app.LRAppApplication;
import com.pelralin.testing.AppFlow;
import com.pelralin.util.UtilTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** S1, S2: the first start, from the splash screen to the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the splash screen through its 2 s delay. */
    public static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the main looper's clock forward 2 s, so work the splash has delayed by
        // that much runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void firstRunAsksForTheServerAndOpensTheLoginForm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started before the looper advances, so the next screen comes only after the
        // delay.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        File db = new File(splash.getFilesDir(), UtilTool.DATABASE_PATH);
        // A non-zero length shows the database file holds content, not merely that it exists.
        assertTrue(new File(db, UtilTool.QX_DB_NAME).length() > 0);
        assertTrue(new File(db, UtilTool.DB_NAME).length() > 0);
        assertEquals("10", splash.getSharedPreferences("sysset", Context.MODE_PRIVATE).getString("P_TEST_NUM", ""));

        IpSetActivity ipSet = AppFlow.next(splash, IpSetActivity.class);
        ((EditText) ipSet.findViewById(R.id.editIP)).setText("localhost:8080");
        ipSet.findViewById(R.id.saveBut).performClick();
        // Saving a non-blank address shows a confirm dialog; its positive button is checked and
        // then clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs what the click posted before the next started activity is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.next(ipSet, LoginActivity.class);
        assertEquals("localhost:8080", PreferenceManager.getDefaultSharedPreferences(ipSet).getString("setting_ip", ""));
        assertEquals("http://localhost:8080/", LRAppApplication.getServiceUrl());
    }

    @Test
    public void anEmptyAddressIsRefused() {
        IpSetActivity ipSet = AppFlow.next(splash(), IpSetActivity.class);
        ((EditText) ipSet.findViewById(R.id.editIP)).setText(" ");
        ipSet.findViewById(R.id.saveBut).performClick();
        // An address of a single space counts as empty and is refused with this message.
        assertEquals("服务器地址不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null here means the refused address opened no screen.
        assertNull(shadowOf(ipSet).getNextStartedActivity());
    }

    @Test
    public void theAddressScreenShowsTheSavedAddress() {
        // The URL is set to a different host, so the field can only match if the screen shows the
        // "setting_ip" preference.
        LRAppApplication.setServiceUrl("http://other:1/");
        PreferenceManager.getDefaultSharedPreferences(AppFlow.context()).edit().putString("setting_ip", "saved:8080").commit();
        IpSetActivity ipSet = Robolectric.buildActivity(IpSetActivity.class).setup().get();
        assertEquals("saved:8080", ((EditText) ipSet.findViewById(R.id.editIP)).getText().toString());
    }
}
