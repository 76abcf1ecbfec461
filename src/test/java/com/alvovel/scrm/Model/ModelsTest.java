/*
 * Calls UserModel, HomeModel, MessageModel and PosModel directly against the test server, using a
 * plain Activity as context. One listener records every reply's URL and JSON in arrival order, and
 * reply(n) waits for the n-th. Each test therefore counts its requests: the login is reply 1 and
 * later calls follow it. Covered are login storage and push registration, error toasts, home data
 * and its offline cache, message storage, password change, avatar upload, car owners, the version
 * check, pos orders and a refused token.
 */
package com.alvovel.scrm.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ZalteZa.model.BusinessResponse;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Protocol.ENUM_ERROR_CODE;
import com.alvovel.scrm.Protocol.bean.MESSAGE;
import com.alvovel.scrm.SESSION;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** The models against the server replacement. */
public class ModelsTest extends AppTestCase {
    /**
     * A plain activity, built fresh for each test, only to give the models a context.
     */
    private Activity activity;
    private final List<String> urls = new ArrayList<String>();
    private final List<JSONObject> replies = new ArrayList<JSONObject>();
    /**
     * Records the URL and reply of every response in the same order, so urls.get(i) and
     * replies.get(i) belong together; the status is not kept.
     */
    private final BusinessResponse listener = (url, jo, status) -> {
        urls.add(url);
        replies.add(jo);
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * count is 1-based, so reply(2) returns replies.get(1) once at least two replies have arrived.
     */
    private JSONObject reply(int count) throws Exception {
        waitFor(() -> replies.size() >= count);
        return replies.get(count - 1);
    }

    /**
     * The listener is added before login so the login reply is recorded too. The helper waits for
     * exactly one new reply, whether the login succeeds or fails.
     */
    private UserModel signIn(String username, String password) throws Exception {
        UserModel model = UserModel.getInstance(activity);
        model.addResponseListener(listener);
        model.login(username, encrypt(password));
        reply(replies.size() + 1);
        return model;
    }

    @Test
    public void loginStoresTheUserAndRegistersPush() throws Exception {
        signIn("manager", "123456");

        assertEquals("1001", UserModel.user.user_id);
        assertEquals(2, UserModel.user.manage_stores.size());
        assertEquals("1001", SESSION.getInstance().uid);
        assertEquals(UserModel.user.token, SESSION.getInstance().token);
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(UserModel.user.token, prefs().getString("token", ""));
        assertEquals("manager", prefs().getString("username", ""));
        assertEquals("101", new JSONObject(prefs().getString("user", "")).getString("default_store_id"));
        assertEquals("1001", JPushInterface.alias);
        // The tags are compared as a set, so the order in which the app registers them does not
        // matter.
        assertEquals(new HashSet<String>(Arrays.asList("20", "3", "5", "101", "2", "8", "11")), JPushInterface.tags);
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStoresNothing() throws Exception {
        signIn("manager", "wrong");

        // The server's error code is compared with the enum's value, and the server message is
        // shown as a toast.
        assertEquals(ENUM_ERROR_CODE.USER_OR_PASS_ERROR.value(), replies.get(0).getInt("error"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(UserModel.user);
        assertFalse(prefs().getBoolean("isLogin", false));
        assertEquals("", SESSION.getInstance().token);
    }

    @Test
    public void adAndHomeDataOfTheDefaultStore() throws Exception {
        signIn("manager", "123456");
        HomeModel home = HomeModel.getInstance(activity);
        home.addResponseListener(listener);

        // The ad is reply 2, following the login.
        home.ad();
        reply(2);
        assertTrue(home.ad.image_url.endsWith("static/ad.png"));

        home.data();
        reply(3);
        // The home-data request carries store 101, the default store stored at login.
        assertTrue(urls.get(2).endsWith("?no=30&store_id=101"));
        assertEquals(5, home.home_data.home_menus.size());
        assertFalse(home.home_data.banners.isEmpty());
        assertEquals(5, home.home_data.usercenter_menus.size());
        assertFalse(prefs().getString("home_data", "").isEmpty());
    }

    @Test
    public void homeDataOfflineReplaysTheCachedReply() throws Exception {
        signIn("manager", "123456");
        HomeModel home = HomeModel.getInstance(activity);
        home.addResponseListener(listener);
        home.data();
        reply(2);
        // home_data is cleared so the offline call can only refill it from the cache.
        home.home_data = null;

        offline();
        // Offline, nothing is sent: the cached reply is passed to the listener at once under
        // "?no=30" without the store id, so no wait is needed.
        home.data();

        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertEquals("?no=30", urls.get(2));
        assertEquals(5, home.home_data.home_menus.size());
    }

    @Test
    public void homeDataNeedsAUserWithADefaultStore() throws Exception {
        HomeModel home = HomeModel.getInstance(activity);
        home.addResponseListener(listener);
        home.data();
        // With no user signed in, no request may go out. The test sleeps, then idles once so that
        // any stray reply would be recorded.
        Thread.sleep(200);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(replies.isEmpty());
    }

    @Test
    public void messagesStoreOnlyNewIdsAsUnreadAndReplayOffline() throws Exception {
        signIn("manager", "123456");
        // A message with id 101, already marked read, is stored before fetching; the server's list
        // also contains id 101.
        MESSAGE known = new MESSAGE();
        known.id = "101";
        known.title = "已读";
        known.is_read = 1;
        known.save();
        MessageModel messages = new MessageModel(activity);
        messages.addResponseListener(listener);

        messages.getList();
        reply(2);

        // The first fetch sends last_time=0, and message_last_time is changed afterwards.
        assertTrue(urls.get(1).endsWith("?no=40&last_time=0"));
        List<MESSAGE> stored = MessageModel.getMessages();
        // Messages are stored newest id first. The existing 101 keeps its read flag and title, so
        // only 102 and 103 count as unread, giving 2.
        assertEquals(Arrays.asList("103", "102", "101"), Arrays.asList(stored.get(0).id, stored.get(1).id, stored.get(2).id));
        assertEquals(1, MessageModel.find("101").is_read);
        assertEquals("已读", MessageModel.find("101").title);
        assertEquals(2, MessageModel.getUnreadMessageNum());
        assertFalse("0".equals(prefs().getString("message_last_time", "0")));

        // After deleting all stored messages and going offline, getList still records a third
        // reply and yields 3 unread, so the list comes from a cached reply.
        MessageModel.deleteAll();
        offline();
        messages.getList();
        assertEquals(3, MessageModel.getUnreadMessageNum());
        assertEquals(3, urls.size());
    }

    @Test
    public void passwordChangeAndWrongOldPassword() throws Exception {
        UserModel model = signIn("staff", "654321");

        // The toast is awaited first because it appears when the reply is handled; the wrong old
        // password yields CHANGE_PASS_ERROR.
        model.password(encrypt("000000"), encrypt("abcdef"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(ENUM_ERROR_CODE.CHANGE_PASS_ERROR.value(), reply(2).getInt("error"));

        model.password(encrypt("654321"), encrypt("abcdef"));
        assertEquals(ENUM_ERROR_CODE.OK.value(), reply(3).getInt("error"));

        // Signing in with the new password shows the change took effect. Its reply is the fourth
        // recorded, at index 3.
        signIn("staff", "abcdef");
        assertEquals(ENUM_ERROR_CODE.OK.value(), replies.get(3).getInt("error"));
    }

    @Test
    public void avatarUploadReturnsTheNewUrl() throws Exception {
        UserModel model = signIn("manager", "123456");
        // A four-byte file in the cache directory is enough to upload.
        File file = new File(activity.getCacheDir(), "head.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();

        model.avatar(file);

        JSONObject jo = reply(2);
        assertTrue(urls.get(1).endsWith("?no=70"));
        assertTrue(jo.getJSONObject("data").getString("head_image").contains("uploads/"));
    }

    @Test
    public void carOwnersVersionAndPos() throws Exception {
        signIn("manager", "123456");
        HomeModel home = HomeModel.getInstance(activity);
        home.addResponseListener(listener);

        home.car_owners("粤B12345");
        reply(2);
        assertEquals(2, home.car_owner_data.car_owners.size());

        home.version();
        reply(3);
        assertEquals(2, home.version.version);

        PosModel pos = PosModel.getInstance(activity);
        pos.addResponseListener(listener);
        pos.pos("A100");
        assertEquals(ENUM_ERROR_CODE.OK.value(), reply(4).getInt("error"));

        // a second order while the first is under way is not sent again
        pos.pos("A101");
        pos.pos("A101");
        reply(5);
        home.version();
        waitFor(() -> urls.get(urls.size() - 1).endsWith("?no=80"));
        assertEquals(2, urls.stream().filter(url -> url.endsWith("?no=90")).count());
    }

    @Test
    public void anExpiredTokenIsRefused() throws Exception {
        signIn("manager", "123456");
        // The token is replaced after sign-in. The server then answers LOGIN_EXPIRED and the app
        // shows a toast.
        SESSION.getInstance().token = "expired";
        PosModel pos = PosModel.getInstance(activity);
        pos.addResponseListener(listener);

        pos.pos("A100");

        assertEquals(ENUM_ERROR_CODE.LOGIN_EXPIRED.value(), reply(2).getInt("error"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
