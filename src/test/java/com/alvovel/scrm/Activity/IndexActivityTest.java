/*
 * Tests the home screen after a real sign-in against the test server: store title, menus, banners,
 * statistic pages, store switching, camera permission before scanning, pull to refresh, a pending
 * message URL and the back key. home waits until home data has arrived and both requests "?no=30"
 * and "?no=40" are done, then idles the main looper so the posted view updates have run. opened
 * taps a view and checks the screen and weburl extra of the activity it started. Started
 * activities are read with SigninActivityTest.next, which consumes each one.
 */
package com.alvovel.scrm.Activity;

import static com.alvovel.scrm.Activity.SigninActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.MessageModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.bean.HOME_DATA;
import com.alvovel.scrm.Protocol.bean.MESSAGE;
import com.alvovel.scrm.R;
import com.external.xbanner.XBanner;
import com.kernal.plateid.RecogService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen. */
public class IndexActivityTest extends AppTestCase {

    /**
     * Signs in, builds the home screen and blocks until home data has loaded and neither follow-up
     * request is still sending.
     */
    private static IndexActivity home(String account, String password) throws Exception {
        SigninActivityTest.signIn(account, password);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> HomeModel.instance.home_data != null
                && !HomeModel.instance.isSendingMessage("?no=30") && !HomeModel.instance.isSendingMessage("?no=40"));
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Taps the view and checks both the class and the weburl extra of the next started activity;
     * null url means no such extra.
     */
    private static Intent opened(View view, Class<?> screen, String url) {
        view.performClick();
        Intent next = next();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("weburl"));
        return next;
    }

    /**
     * Advances the main looper clock so delayed posts up to that time run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void homeShowsTheStoreAndOpensItsPages() throws Exception {
        IndexActivity home = home("manager", "123456");
        String host = server.baseUrl();
        assertEquals("中心旗舰店", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
        ViewGroup menus = home.findViewById(R.id.menuGridView);
        // The manager's fixture has five menus; only the fourth, orders, shows a red dot.
        assertEquals(5, menus.getChildCount());
        assertEquals("订单管理", ((TextView) menus.getChildAt(3).findViewById(R.id.tvItemTitle)).getText().toString());
        assertEquals(View.VISIBLE, menus.getChildAt(3).findViewById(R.id.isreddot).getVisibility());
        assertEquals(View.GONE, menus.getChildAt(2).findViewById(R.id.isreddot).getVisibility());
        XBanner banner = home.findViewById(R.id.banner_viewpager);
        assertEquals(2, banner.getAdapter().getCount());
        TabLayout tabs = home.findViewById(R.id.tab_layout_id);
        assertEquals("本月", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.unread_message_num).getVisibility());
        // The update dialog arrives asynchronously, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 V2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Intent menu = opened(menus.getChildAt(3), WebViewActivity.class, host + "mmalls/orders.html");
        assertEquals("orders", new JSONObject(menu.getStringExtra("menu")).getString("code"));
        ViewPager pager = home.findViewById(R.id.pager);
        // Tapping the first statistic page opens it as an ad page with the user_ad extra.
        Intent stat = opened(pager.getChildAt(0), WebViewActivity.class, host + "mmalls/stat.html?range=today");
        assertEquals("user_ad", stat.getStringExtra("user_ad"));
        opened(banner.getChildAt(0), WebViewActivity.class, host + "mmalls/activity.html?id=1");
        // The second banner starts nothing.
        banner.getChildAt(1).performClick();
        assertNull(next());
        opened(home.findViewById(R.id.touser), ProfileActivity.class, null);
        opened(home.findViewById(R.id.tomessage), MessageActivity.class, null);

        // Offline, both taps only toast, so exactly two toasts show and no screen starts.
        offline();
        menus.getChildAt(3).performClick();
        pager.getChildAt(0).performClick();
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(next());
    }

    @Test
    public void storeListOpensWithTwoStoresAndSwitchesTheStore() throws Exception {
        IndexActivity manager = home("manager", "123456");
        View pop = manager.findViewById(R.id.popview);
        manager.findViewById(R.id.home_title_ll).performClick();
        assertEquals(View.VISIBLE, pop.getVisibility());
        ((ListView) pop.findViewById(R.id.list)).performItemClick(null, 1, 1);
        assertEquals("城东店", ((TextView) manager.findViewById(R.id.home_title)).getText().toString());
        assertEquals("102", UserModel.user.default_store_id);
        // The store list hides only after a delay, so the clock is advanced a second first.
        idle(1000);
        assertEquals(View.GONE, pop.getVisibility());
        ViewPager pager = manager.findViewById(R.id.pager);
        // The new store's data replaces the pager, menus and banners with one page, two menus and
        // one banner.
        waitFor(() -> pager.getChildCount() == 1);
        assertEquals("1150.00", ((TextView) pager.getChildAt(0).findViewById(R.id.value_1)).getText().toString());
        assertEquals(2, ((GridView) manager.findViewById(R.id.menuGridView)).getAdapter().getCount());
        assertEquals(1, ((XBanner) manager.findViewById(R.id.banner_viewpager)).getAdapter().getCount());

        // A staff account has no store arrow, tapping the title opens no list, and the tabs, pager
        // and banner are hidden.
        IndexActivity home = home("staff", "654321");
        assertEquals(View.GONE, home.findViewById(R.id.arrow).getVisibility());
        home.findViewById(R.id.home_title_ll).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.popview).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tab_layout_id).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.banner_viewpager).getVisibility());
    }

    @Test
    public void scanEntriesAskForTheCameraFirst() throws Exception {
        IndexActivity home = home("manager", "123456");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ViewGroup menus = home.findViewById(R.id.menuGridView);
        // The first menu asks for permissions with request code 2 and starts nothing until
        // answered.
        menus.getChildAt(0).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertNull(next());
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, which equals PERMISSION_GRANTED, so this reports every
        // permission granted.
        home.onRequestPermissionsResult(2, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent scan = next();
        assertEquals(QrcodeActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("camera", false));
        assertTrue(RecogService.recogModel);
        // The third menu opens its scanner without a permission request.
        opened(menus.getChildAt(2), QRScanActivity.class, null);

        // With the camera denied, the second menu ends in a dialog asking to turn the camera
        // permission on, and no screen starts.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        menus.getChildAt(1).performClick();
        home.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(next());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("将相机权限打开"));
    }

    @Test
    public void pullToRefreshReloadsHomeDataAndTheBadge() throws Exception {
        IndexActivity home = home("manager", "123456");
        // Marks every stored message read and resets message_last_time, so the refresh must fetch
        // messages again and then hide the badge.
        for (MESSAGE m : MessageModel.getMessages()) {
            m.is_read = 1;
            m.save();
        }
        prefs().edit().putString("message_last_time", "0").commit();
        HOME_DATA before = HomeModel.instance.home_data;
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeLayout);
        // Calls the refresh listener by reflection instead of simulating a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle(500);
        // Done once home data is a new object and message_last_time has moved off "0".
        waitFor(() -> HomeModel.instance.home_data != before && !"0".equals(prefs().getString("message_last_time", "0")));
        assertEquals(View.GONE, home.findViewById(R.id.unread_message_num).getVisibility());
    }

    @Test
    public void storedMessageUrlOpensOnce() throws Exception {
        SigninActivityTest.signIn("manager", "123456");
        String url = server.baseUrl() + "mmalls/message.html?id=101";
        prefs().edit().putString("message_url", url).commit();
        // Setup opens the stored page and removes the key, so pausing and resuming opens nothing
        // more.
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        assertEquals(url, next().getStringExtra("weburl"));
        assertFalse(prefs().contains("message_url"));
        home.pause().resume();
        assertNull(next());

        prefs().edit().putString("message_url", url).commit();
        // A new intent to the same activity also consumes a freshly stored URL, once.
        home.newIntent(new Intent());
        assertEquals(url, next().getStringExtra("weburl"));
        assertNull(next());
    }

    @Test
    public void cameraProbeStoresThePlateServiceSizesOnce() throws Exception {
        Camera.Parameters camera = Camera.open().getParameters();
        // The camera reports three preview and two picture sizes; the first probe stores picture
        // 1600x1200, preview 320x240 and maximum preview 1920x1080.
        camera.set("preview-size-values", "1920x1080,2592x1944,1280x720");
        camera.set("picture-size-values", "2048x1536,1600x1200");
        SharedPreferences plate = app().getSharedPreferences("PlateService", Context.MODE_PRIVATE);
        home("manager", "123456");
        assertEquals("1600x1200 320x240 1920x1080", sizes(plate));

        // Stored sizes are kept, so a new probe with other preview sizes changes nothing.
        camera.set("preview-size-values", "2592x1944");
        Robolectric.buildActivity(IndexActivity.class).setup();
        assertEquals("1600x1200 320x240 1920x1080", sizes(plate));
        // After clearing, the probe runs again, and the only preview size, 2592x1944, becomes the
        // maximum.
        plate.edit().clear().commit();
        Robolectric.buildActivity(IndexActivity.class).setup();
        assertEquals("1600x1200 320x240 2592x1944", sizes(plate));
    }

    /**
     * Prints the picture, preview and maximum preview sizes as WxH separated by spaces; a missing
     * key prints 0x0.
     */
    private static String sizes(SharedPreferences plate) {
        String s = "";
        for (String name : new String[]{"pic", "pre", "preMax"}) {
            s += " " + plate.getInt(name + "Width", 0) + "x" + plate.getInt(name + "Height", 0);
        }
        return s.trim();
    }

    @Test
    public void secondBackExits() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        IndexActivity home = home("staff", "654321");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only toasts, and the second finishes the screen.
        home.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }
}
