package com.pelralin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelralin.testing.AppFlow;
import com.pelralin.ui.IpSetActivity;
import com.pelralin.ui.LoginActivity;
import com.pelralin.ui.R;
import com.pelralin.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The README's start command (build/try.sh), not a test: the app from its start as a user goes
 * through it, with a PNG of each screen in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTry {

    private int shot;

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(0, java.nio.file.Files.createTempDirectory("stub-data").toFile());
        server.start();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shoot(splash, "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        IpSetActivity ipSet = AppFlow.next(splash, IpSetActivity.class);
        ((EditText) ipSet.findViewById(R.id.editIP)).setText("127.0.0.1:" + server.getPort());
        shoot(ipSet, "server-address");
        ipSet.findViewById(R.id.saveBut).performClick();
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LoginActivity login = AppFlow.next(ipSet, LoginActivity.class);
        shoot(login, "login");
        server.stop();
    }

    private void shoot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
