/*
 * Tests the profile screen and holds static helpers that other screen tests call: signIn, tapMenu,
 * picture and uploaded. picture plays the part of the camera or crop screen. Each test signs in
 * first and then builds ProfileActivity, which reads the static UserModel.user and the home data;
 * without home data it logs out at once. Logout is checked against shared preferences, SESSION and
 * the start of SplashActivity. The avatar test runs through the permission request, gallery or
 * camera, crop, a rebuild of the screen and the upload, and ends with a restart from the splash.
 */
package com.alvovel.scrm.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.bean.USERCENTER_MENU;
import com.alvovel.scrm.R;
import com.alvovel.scrm.SESSION;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends AppTestCase {

    /** Signs in and, when asked, loads the home data, as the sign-in screen and the splash do. */
    static void signIn(String account, String password, boolean home) throws Exception {
        // A plain activity only gives the models a context; login runs asynchronously, so the wait
        // polls the static user.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        UserModel.getInstance(a).login(account, encrypt(password));
        waitFor(() -> UserModel.user != null);
        if (home) {
            // Home data loads only when asked; withoutHomeDataItLogsOut depends on skipping it.
            HomeModel.getInstance(a).data();
            waitFor(() -> HomeModel.instance.home_data != null);
        }
    }

    /** Taps the user-centre entry with this title and returns the screen it starts. */
    public static Intent tapMenu(Activity profile, String title) {
        ListView list = profile.findViewById(R.id.profile_listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built with the adapter's getView rather than read from the list's children,
            // so rows that are not laid out are reached too; rows without a row_title view are
            // skipped.
            View row = list.getAdapter().getView(i, null, list);
            TextView rowTitle = row.findViewById(R.id.row_title);
            if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
                // The loop goes on after a match, so every row with this title is clicked; with no
                // match nothing is clicked, and the returned intent is whatever was queued last,
                // possibly null.
                row.performClick();
            }
        }
        return shadowOf(app()).getNextStartedActivity();
    }

    /** What the camera or the crop screen does: writes a picture where the request says. */
    static void picture(Intent request, int width, int height) throws Exception {
        // The target path comes from the request's EXTRA_OUTPUT uri, and its folder may not exist
        // yet in the test sandbox.
        File file = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        // A blank image of the given size is written with desktop ImageIO, which works because
        // these tests run on the JVM.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** Waits for the upload and checks that the server got the picture shrunk to 350. */
    static String uploaded() throws Exception {
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = UserModel.user.head_image;
        assertTrue(url, url.contains("/uploads/1001-"));
        // Downloads what the server stored: a 1200×1200 crop must come back 350×350, and a
        // non-square one with its longer side at 350.
        BufferedImage image = ImageIO.read(new URL(url));
        assertEquals(350, Math.max(image.getWidth(), image.getHeight()));
        return url;
    }

    private static void assertLoggedOut(Activity activity) {
        // Logging out sets isLogin false, removes the stored user, blanks the token in preferences
        // and SESSION, starts SplashActivity and finishes the screen.
        assertFalse(prefs().getBoolean("isLogin", true));
        assertFalse(prefs().contains("user"));
        assertEquals("", prefs().getString("token", null));
        assertEquals("", SESSION.getInstance().uid);
        assertEquals("", SESSION.getInstance().token);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndTheSortedMenuAndLogsOutAfterAsking() throws Exception {
        signIn("manager", "123456", true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        // The greeting's first words follow the clock, so only its ending is checked here.
        assertTrue(text(profile, R.id.tv_name).endsWith("好，张店长"));
        assertEquals("13800000001", text(profile, R.id.tv_mobile));
        assertEquals("版本号：V1.0", text(profile, R.id.version));
        ListView list = profile.findViewById(R.id.profile_listview);
        String[] titles = {"个人资料", "修改密码", "帮助中心", "关于我们", "检查更新"};
        int[] tops = {1, 0, 1, 0, 0};
        for (int i = 0; i < titles.length; i++) {
            // Menu entries start at list position 1, and the five must come in this order with
            // these isTop flags.
            USERCENTER_MENU menu = (USERCENTER_MENU) list.getItemAtPosition(i + 1);
            assertEquals(titles[i], menu.title);
            assertEquals(tops[i], menu.isTop);
        }
        assertEquals(UserInfoActivity.class.getName(), tapMenu(profile, "个人资料").getComponent().getClassName());
        Intent page = tapMenu(profile, "帮助中心");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("weburl").endsWith("mmalls/help.html"));

        profile.findViewById(R.id.logout).performClick();
        // Answering no keeps the screen and the signed-in flag; only yes logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertFalse(profile.isFinishing());
        assertTrue(prefs().getBoolean("isLogin", false));
        profile.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertLoggedOut(profile);
    }

    @Test
    public void withoutHomeDataItLogsOut() throws Exception {
        signIn("manager", "123456", false);
        // Without home data the screen logs out as soon as it is created.
        assertLoggedOut(Robolectric.buildActivity(ProfileActivity.class).setup().get());
    }

    @Test
    public void greetingFollowsTheTimeOfDayAndANullMobileShowsEmpty() throws Exception {
        signIn("manager", "123456", true);
        // The string "null" counts as no mobile and is shown as empty.
        UserModel.user.mobile = "null";
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        assertEquals("", text(profile.get(), R.id.tv_mobile));
        // Each pair pins both sides of a boundary: 05:00 still greets 晚上 and 05:01 already 早上, so
        // each boundary minute belongs to the earlier period.
        String[] times = {"0500", "0501", "1200", "1201", "1300", "1301", "1800", "1801"};
        String[] greetings = {"晚上", "早上", "早上", "中午", "中午", "下午", "下午", "晚上"};
        TimeZone zone = TimeZone.getDefault();
        try {
            for (int i = 0; i < times.length; i++) {
                long day = 86400000L;
                // Milliseconds since midnight of the wanted time, plus 30 s so the minute cannot
                // change during the check; 05:00 gives 18030000.
                long want = (Integer.parseInt(times[i].substring(0, 2)) * 60
                        + Integer.parseInt(times[i].substring(2))) * 60000L + 30000;
                // The offset that turns the current UTC time of day into the wanted one, folded
                // into ±12 h. At 20:00 UTC, 05:00:30 needs −53970000 ms; adding a day and a half,
                // taking the remainder and subtracting half a day gives 32430000, which is +9 h 0
                // m 30 s.
                long offset = ((want - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2;
                TimeZone.setDefault(new SimpleTimeZone((int) offset, "T"));
                // Pausing and resuming makes the screen write the greeting again under the new
                // default zone.
                profile.pause().resume();
                assertEquals(times[i], greetings[i] + "好，张店长", text(profile.get(), R.id.tv_name));
            }
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void avatarAfterThePermissionsFromTheGalleryOrCameraIsCroppedShrunkUploadedAndKept() throws Exception {
        signIn("manager", "123456", true);
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = screen.get();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Without the permissions, the avatar tap shows no new dialog and only requests camera and
        // storage access.
        Dialog before = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.iv_avarta).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertArrayEquals(permissions, shadowOf(profile).getLastRequestedPermission().requestedPermissions);
        shadowOf(app()).grantPermissions(permissions);
        // Once access is granted, the chooser dialog opens, and its gallery choice starts
        // ACTION_PICK.
        profile.findViewById(R.id.userinfo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.register_photo).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked image's uri becomes the data of the crop request.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getData().toString());

        // With the crop's output file removed, a successful crop result gives the 照片不存在 toast
        // instead of an upload.
        new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals("照片不存在", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.userinfo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.register_camera).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera shot is 1600×1200, and its result starts the crop, whose 1200×1200 output is
        // written before the screen is rebuilt.
        picture(camera, 1600, 1200);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadowOf(profile).getNextStartedActivity();
        picture(crop, 1200, 1200);
        // the screen is made anew while the crop screen is open
        Bundle state = new Bundle();
        // Saving, destroying and rebuilding from the Bundle mimics the system recreating the
        // screen. The crop result, request code 3, goes to the new instance, which must still know
        // the output file for the upload to succeed.
        screen.saveInstanceState(state).pause().stop().destroy();
        profile = Robolectric.buildActivity(ProfileActivity.class).setup(state).get();
        shadowOf(profile).callOnActivityResult(3, Activity.RESULT_OK, null);
        String url = uploaded();
        // The uploaded url is also stored under head_image.
        assertEquals(url, prefs().getString("head_image", ""));

        // a restart takes the user from the stored settings, with the new avatar
        UserModel.user = null;
        // With the static user cleared, the splash rebuilds it from the stored settings, and it
        // must carry the new avatar url.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(url, UserModel.user.head_image);
    }
}
