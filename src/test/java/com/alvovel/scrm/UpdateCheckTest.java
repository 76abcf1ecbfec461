/*
 * Drives the update check three ways: the home screen after sign-in, the profile screen's menu
 * entry, and a direct UpdateBuilder check from a bare activity. Each waits for the alert whose
 * message equals NOTE, then presses a button. Pressing install must start an ACTION_VIEW intent
 * for an APK whose downloaded file holds the expected text. The last test changes the installed
 * versionCode and stops the server, then restarts it because later tests share the server field.
 */
package com.alvovel.scrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.alvovel.scrm.Activity.IndexActivity;
import com.alvovel.scrm.Activity.ProfileActivity;
import com.alvovel.scrm.Activity.ProfileActivityTest;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.UserModel;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;

/** The update check against the server's version 2 (the app is version 1). */
public class UpdateCheckTest extends AppTestCase {
    /**
     * The update dialog is recognised by this message, so other alerts shown meanwhile are not
     * mistaken for it.
     */
    private static final String NOTE = "1. 修复已知问题\n2. 优化扫码体验";

    private static AlertDialog dialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && NOTE.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent install() throws Exception {
        // A one-element array lets the lambda hand back the intent, since a lambda can only
        // capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll removes the next started intent from the queue, and one that is not
            // ACTION_VIEW is dropped for good.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Checks from a plain screen in front and waits until the check has finished. */
    private static void check() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        // Threads alive before the check are recorded so that only the threads it starts, which
        // carry default Thread- names, are joined, each for at most ten seconds.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        UpdateBuilder.create().check();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(10000);
            }
        }
        // Runs the main-thread work the finished threads posted, such as showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserModel.getInstance(activity).login("manager", encrypt("123456"));
        waitFor(() -> prefs().getBoolean("isLogin", false));
    }

    @Test
    public void homeScreenOffersTheNewVersionAndInstallsIt() throws Exception {
        signIn();
        Robolectric.buildActivity(IndexActivity.class).setup();

        AlertDialog dialog = dialog();
        assertEquals("发现新版本 V2", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent intent = install();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("SCRM update, version 2", new String(Files.readAllBytes(new File(intent.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void profileUpdateEntryChecksAndCancelCloses() throws Exception {
        signIn();
        // The profile screen is opened only once the home data has arrived.
        HomeModel.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).data();
        waitFor(() -> HomeModel.instance.home_data != null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertNull(ProfileActivityTest.tapMenu(profile, "检查更新"));

        AlertDialog dialog = dialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // No other dialog replaced it: cancelling only dismissed the same one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sameOrOlderVersionOrFailedRequestShowsNothing() throws Exception {
        // With installed version 2 equal to the server's version 2 nothing is offered; set back to
        // 1, the dialog appears.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        check();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 1;
        check();
        AlertDialog shown = dialog();
        // With the server down the failed request shows nothing new, so the latest dialog is still
        // the one from the previous check.
        server.stop();
        try {
            check();
            assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Restarted in finally so later tests find a running server, and its new address is
            // published again under scrm.server.
            server = AppServer.start();
            System.setProperty("scrm.server", server.baseUrl());
        }
    }
}
