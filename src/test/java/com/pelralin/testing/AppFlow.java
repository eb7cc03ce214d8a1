package com.pelralin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelralin.app.LRAppApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * What the tests share: the server stand-in on a free loopback port, the server address set as a
 * user sets it, the registered-instrument list seeded (the registration check stays in force), and
 * following the screens the app opens.
 */
public final class AppFlow {

    private AppFlow() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in and points the app at it, as IpSetActivity does. */
    public static StubServer startServer() throws Exception {
        return startServer(Files.createTempDirectory("stub-data").toFile());
    }

    /** The same, serving the files (pictures, firmware) of the given data folder. */
    public static StubServer startServer(File dir) throws Exception {
        StubServer server = new StubServer(0, dir);
        server.start();
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("setting_ip", url).commit();
        LRAppApplication.setServiceUrl(url);
        return server;
    }

    /**
     * Each test has its own files folder, while the app keeps its database helpers and its curve
     * cache in static fields: forget them, so this test's databases are the ones opened.
     */
    public static void freshDatabases() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.pelralin.database.DatabaseHelper.class, "helper", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.pelralin.database.DatabaseHelper.class, "qx_helper", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.pelralin.database.CqqxDbManager.class, "cache",
                new java.util.HashMap<String, Object>());
    }

    /** Tests and tries begin behind the registration check: they list the instrument themselves. */
    public static void registerInstrument(String name) {
        context().getSharedPreferences("sysset", Context.MODE_PRIVATE).edit()
                .putString("HTY_BIAN_HAO", "|" + name + "|").commit();
    }

    /** Runs the main looper, and background work, until the condition holds or 10 s pass. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the activity started, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
