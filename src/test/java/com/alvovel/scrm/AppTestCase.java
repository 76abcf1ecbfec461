/*
 * Base class for the app's Robolectric tests. One AppServer runs per test class: it starts before
 * the class's tests, stops after them, and the "scrm.server" system property points the app at it.
 * Before each test, the model singletons, the session, and the push alias and tags are reset, and
 * external storage is reported as mounted. The helpers give access to the application, the
 * "user_info" preferences, password encryption, switching the network off, and waiting for
 * background replies.
 */
package com.alvovel.scrm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.ZalteZa.Utils.Base64Utils;
import com.ZalteZa.Utils.RSAUtils;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.PosModel;
import com.alvovel.scrm.Model.UserModel;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.jpush.android.api.JPushInterface;
import server.AppServer;

/**
 * Runs the server replacement for the test class and points the app's server setting at it;
 * each test starts with no signed-in user and no shared model.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static so the static class-level hooks can reach it and all tests in a class share one
     * server.
     */
    protected static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
        // Any test that changes this property has to restore it afterwards, as SplashActivityTest
        // does in a finally block.
        System.setProperty("scrm.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These statics outlive a single test in the same JVM. Without this reset, a user or a
        // cached model from an earlier test would leak into the next one.
        UserModel.instance = null;
        UserModel.user = null;
        HomeModel.instance = null;
        PosModel.instance = null;
        SESSION.getInstance().uid = "";
        SESSION.getInstance().token = "";
        JPushInterface.alias = null;
        JPushInterface.tags = null;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        // The same file name and mode the app uses, so tests can both read and seed it.
        return app().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /** The password as the app sends it: RSA with the asset key, then Base64. */
    protected static String encrypt(String password) throws Exception {
        return Base64Utils.encode(RSAUtils.encryptData(password.getBytes("UTF-8"),
                RSAUtils.loadPublicKey(app().getAssets().open("public_key_development.pem"))));
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app's connectivity check fails, and nothing restores it
        // for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds (replies come from a background thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows ten seconds in all. The condition is checked first, so one that already holds
        // returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round sleeps 10 ms so the background thread can progress, then runs the main
            // looper's posted tasks so that replies are delivered.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
