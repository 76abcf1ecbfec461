/*
 * Covers the splash screen at app start. With a stored sign-in, it restores the session, shows a
 * skip countdown while home data and the ad load, then opens the home screen. A tap on the ad
 * opens a web page, a tap on skip goes home at once, and a failed request goes home directly. A
 * signed-out start clears the stored session and opens sign-in, two Back presses close to each
 * other exit, and leaving early opens nothing later. Time is advanced by idling the main looper,
 * and network replies are awaited with waitFor.
 */
package com.alvovel.scrm.Activity;

import static com.alvovel.scrm.Activity.SigninActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.R;
import com.alvovel.scrm.SESSION;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** App start. */
public class SplashActivityTest extends AppTestCase {

    /** A start after an earlier sign-in: the user is only in the stored settings. */
    private static SplashActivity start() throws Exception {
        // Signs in for real so the preferences hold a user, then clears the in-memory user, uid
        // and push alias. The checks can then show that the splash restores these from the
        // preferences alone.
        SigninActivityTest.signIn("manager", "123456");
        UserModel.user = null;
        SESSION.getInstance().uid = "";
        JPushInterface.alias = null;
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward and runs every delayed post that falls due within that
     * span.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void signedInStartShowsTheAdThenHome() throws Exception {
        SplashActivity splash = start();
        // The uid, the user's store name and the push alias have all been rebuilt from the stored
        // settings.
        assertEquals("1001", SESSION.getInstance().uid);
        assertEquals("中心旗舰店", UserModel.user.store_name);
        assertEquals("1001", JPushInterface.alias);
        TextView skip = splash.findViewById(R.id.tomain_button);
        // The countdown starts at 3 and shows the seconds left.
        assertEquals("跳过(3S)", skip.getText().toString());

        // On this first start, the ad image is downloaded and its local path is stored next to its
        // URL.
        waitFor(() -> HomeModel.instance.home_data != null && prefs().contains("ad_img_file_path"));
        assertEquals(server.baseUrl() + "static/ad.png", prefs().getString("ad_img_url", ""));
        // After 2 s the label shows 1 s left and nothing has been started yet.
        idle(2);
        assertEquals("跳过(1S)", skip.getText().toString());
        assertNull(next());
        idle(1);
        // At 3 s the label loses its number but the screen stays, now showing the downloaded ad,
        // which is 64 px wide.
        assertEquals("跳过", skip.getText().toString());
        ImageView image = splash.findViewById(R.id.splash);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertNull(next());
        // The ad stays for 3 s more before home opens, about 6 s in all on this first start.
        idle(3);
        assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the next start, with that ad stored, downloads nothing and goes home after 3 s
        String file = prefs().getString("ad_img_file_path", "");
        // Second start: the ad path is already stored, and home opens at 3 s. The path is compared
        // at the end to show that it was not replaced.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // no=30 is the request HomeModel.data sends, as ModelsTest checks.
        waitFor(() -> !HomeModel.instance.isSendingMessage("?no=30"));
        idle(2);
        assertNull(next());
        idle(1);
        assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(file, prefs().getString("ad_img_file_path", ""));
    }

    @Test
    public void tapOnTheAdOrOnSkipLeavesAtOnce() throws Exception {
        SplashActivity splash = start();
        // The ad must have loaded before a tap on the image has a page to open.
        waitFor(() -> HomeModel.instance.ad != null);
        splash.findViewById(R.id.splash).performClick();
        Intent page = next();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is built from the server base, and the intent carries a user_ad extra with
        // the value "user_ad".
        assertEquals(server.baseUrl() + "mmalls/ad.html", page.getStringExtra("weburl"));
        assertEquals("user_ad", page.getStringExtra("user_ad"));
        waitFor(() -> HomeModel.instance.home_data != null);
        // Once the ad page has opened, the splash timers must not open home, even after 7 s.
        idle(7);
        assertNull(next());

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Skip opens home at once, without waiting for the countdown, and finishes the splash.
        splash.findViewById(R.id.tomain_button).performClick();
        assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedRequestGoesStraightHome() throws Exception {
        SigninActivityTest.signIn("manager", "123456");
        // Points the server setting at loopback port 1 so the connection fails. The finally block
        // restores the test server's URL for the rest of the class.
        System.setProperty("scrm.server", "http://127.0.0.1:1/");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent[] home = new Intent[1];
            // A one-element array lets the lambda pass the found intent out, because a lambda can
            // only capture effectively final locals.
            waitFor(() -> (home[0] = next()) != null);
            assertEquals(IndexActivity.class.getName(), home[0].getComponent().getClassName());
        } finally {
            System.setProperty("scrm.server", server.baseUrl());
        }
    }

    @Test
    public void signedOutWipesTheSessionAndOpensSignIn() {
        // The preferences say signed out but still hold uid, token and user. The splash must clear
        // all of these and start sign-in for a result.
        prefs().edit().putBoolean("isLogin", false).putString("uid", "1001").putString("token", "t")
                .putString("user", "{}").commit();
        SESSION.getInstance().token = "t";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Sign-in is started for a result, so it is read from the for-result queue rather than
        // with next.
        assertEquals(SigninActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("", prefs().getString("uid", null));
        assertEquals("", prefs().getString("token", null));
        assertFalse(prefs().contains("user"));
        assertEquals("", SESSION.getInstance().token);
    }

    @Test
    public void secondBackWithinThreeSecondsExits() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back only shows this toast. A press 3 s later does not exit, but a press 2 s
        // after that one does, so the exit window is longer than 2 s and shorter than 3 s.
        splash.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        idle(3);
        splash.dispatchKeyEvent(back);
        assertFalse(splash.isFinishing());
        idle(2);
        splash.dispatchKeyEvent(back);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leftWhileLoadingItOpensNothingLater() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Runs twice, leaving once after home data has arrived and once before, so both orders of
        // reply and exit are covered.
        for (boolean dataFirst : new boolean[]{true, false}) {
            SplashActivity splash = start();
            if (dataFirst) {
                waitFor(() -> HomeModel.instance.home_data != null);
            }
            splash.dispatchKeyEvent(back);
            splash.dispatchKeyEvent(back);
            assertTrue(splash.isFinishing());
            // Waits until home data is in and no no=20 request is still in flight, so a late reply
            // has had its chance to open a screen.
            waitFor(() -> HomeModel.instance.home_data != null && !HomeModel.instance.isSendingMessage("?no=20"));
            idle(7);
            assertNull(next());
        }
    }
}
