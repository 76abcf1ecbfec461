/*
 * Sends push-service broadcasts through the application, with the app's package as category, so
 * the receiver registered in the manifest handles them on the main looper. Each test then checks
 * the results: MESSAGE rows in the database, the activities started, the message_url preference,
 * the AQuery log, and the alias and tags kept in JPushInterface. Whether a page opens at once,
 * waits for later or leads to the splash screen depends on sign-in and on
 * IndexActivity.isForeground.
 */
package com.alvovel.scrm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.Activity.IndexActivity;
import com.alvovel.scrm.Activity.SplashActivity;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.bean.MESSAGE;
import com.alvovel.scrm.Protocol.bean.PUSH_DATA;
import com.external.activeandroid.query.Select;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;

/** Push: the push service's broadcasts to the receiver the manifest registers. */
public class MyReceiverTest extends AppTestCase {
    /**
     * A well-formed h5 payload for message 201. Its content_url equals URL, the page each opening
     * path must reach.
     */
    private static final String H5 = "{\"h5\":{\"id\":\"201\",\"title\":\"新订单\",\"content\":\"待确认\","
            + "\"time\":\"2024-06-01 10:00\",\"content_url\":\"http://h/mmalls/orders.html?id=201\"}}";
    private static final String URL = "http://h/mmalls/orders.html?id=201";

    @Before
    public void setUp() {
        // The flag is static and survives between tests, so each test starts with home not in
        // front.
        IndexActivity.isForeground = false;
    }

    private void signIn() throws Exception {
        UserModel.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).login("manager", encrypt("123456"));
        waitFor(() -> prefs().getBoolean("isLogin", false));
    }

    private static void push(String action, String extra) {
        Intent intent = new Intent("cn.jpush.android.intent." + action).addCategory("com.alvovel.scrm")
                .putExtra("cn.jpush.android.ALERT", "新订单").putExtra("cn.jpush.android.REGISTRATION_ID", "reg-1");
        if (extra != null) {
            intent.putExtra("cn.jpush.android.EXTRA", extra);
        }
        app().sendBroadcast(intent);
        // Idling runs the work the broadcast queued on the main looper before the test looks at
        // the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the started-activity queue and gives the last intent, or null when nothing was
     * started. Called alone, it just clears what earlier steps started.
     */
    private static Intent started() {
        Intent next, last = null;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    /**
     * Counts stored rows with this id, showing that repeats are kept once.
     */
    private static int rows(String id) {
        return new Select().from(MESSAGE.class).where("MESSAGE_id = ?", id).execute().size();
    }

    @Test
    public void messageWhileHomeIsInFrontOpensItsPage() throws Exception {
        signIn();
        Robolectric.buildActivity(IndexActivity.class).setup();
        started();

        push("MESSAGE_RECEIVED", H5);

        MESSAGE m = new Select().from(MESSAGE.class).where("MESSAGE_id = ?", "201").executeSingle();
        assertEquals("新订单", m.title);
        assertEquals(0, m.is_read);
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(URL, page.getStringExtra("weburl"));
        // Opened at once, the page leaves no pending message_url behind.
        assertFalse(prefs().contains("message_url"));
    }

    @Test
    public void openedNotificationOpensHomeWhenSignedInElseSplash() throws Exception {
        // Not signed in, the opened notification leads to the splash screen and clears
        // SplashActivity.isClick.
        SplashActivity.isClick = true;
        push("NOTIFICATION_OPENED", H5);
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(SplashActivity.isClick);

        signIn();
        push("NOTIFICATION_OPENED", H5);
        Intent home = started();
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
        // Signed in, home is started and the page waits in message_url until home, built from that
        // intent, opens it. Opening a notification stores no row.
        assertEquals(URL, prefs().getString("message_url", ""));
        Robolectric.buildActivity(IndexActivity.class, home).setup();
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(URL, page.getStringExtra("weburl"));
        assertNull(started());
        assertEquals(0, rows("201"));
    }

    @Test
    public void receivedMessageIsStoredOnceAndWaitsWhileHomeIsBehind() throws Exception {
        signIn();
        // Home is paused, so it is not in front and the page must wait for resume.
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup().pause();
        started();

        push("NOTIFICATION_RECEIVED", H5);
        push("MESSAGE_RECEIVED", H5);

        // The same message received as a notification and as a message makes one row.
        assertEquals(1, rows("201"));
        assertNull(started());
        assertEquals(URL, prefs().getString("message_url", ""));
        home.resume();
        assertEquals(URL, started().getStringExtra("weburl"));
        assertFalse(prefs().contains("message_url"));
    }

    @Test
    public void brokenExtrasAndOtherActionsChangeNothing() throws Exception {
        signIn();
        Robolectric.buildActivity(IndexActivity.class).setup();
        started();
        // None of these carries a page: null, text that is not JSON, JSON without h5, an h5
        // without content_url, and an h5 that is a string. Only the fourth has an id, hence
        // exactly one row for 202.
        for (String extra : new String[]{null, "oops", "{\"a\":1}", "{\"h5\":{\"id\":\"202\"}}", "{\"h5\":\"x\"}"}) {
            push("MESSAGE_RECEIVED", extra);
            push("NOTIFICATION_RECEIVED", extra);
        }
        push("REGISTRATION", null);
        push("CONNECTION", null);
        push("ACTION_RICHPUSH_CALLBACK", H5);

        assertEquals(1, rows("202")); // a message with no page is still kept
        assertFalse(prefs().contains("message_url"));
        assertNull(started());
        String log = "";
        // The receiver's lines for registration, connection and rich push are read back from the
        // AQuery log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AQuery")) {
            log += item.msg;
        }
        assertTrue(log.contains("接收Registration Id : reg-1"));
        assertTrue(log.contains("connected state change to false"));
        assertTrue(log.contains("RICH PUSH CALLBACK"));
    }

    @Test
    public void restoredSessionRegistersAliasAndTags() throws Exception {
        signIn();
        // User and push fields are cleared so the alias and tags can only come from the splash
        // screen restoring the stored session.
        UserModel.user = null;
        JPushInterface.alias = null;
        JPushInterface.tags = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("1001", JPushInterface.alias);
        assertEquals(new HashSet<>(Arrays.asList("20", "3", "5", "101", "2", "8", "11")), JPushInterface.tags);

        JPushInterface.alias = null;
        PUSH_DATA data = new PUSH_DATA();
        // push_mg_ids 7,9 give the tags. The store id 7 repeats one of them, so the set has two
        // members either way, and no alias is set from this data.
        data.fromJson(new JSONObject("{\"push_mg_ids\":\"7,9\",\"push_store_id\":\"7\"}"));
        data.reg();
        assertNull(JPushInterface.alias);
        assertEquals(new HashSet<>(Arrays.asList("7", "9")), JPushInterface.tags);
    }
}
