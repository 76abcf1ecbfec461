/*
 * Tests the plate-recognition screen QrcodeActivity, which shows a plate owner's page in one
 * WebView (webview) and a typed-plate input page in another (webView). setUp signs in, reports a
 * camera flash and builds the screen. The tests then feed recognition results through getResult,
 * tap buttons and call each WebViewClient directly. They check the flash icon, the camera
 * fragment's paused state and how links are routed, including offline and the server's login page.
 */
package com.alvovel.scrm.Activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.R;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class QrcodeActivityTest extends AppTestCase {
    private ActivityController<QrcodeActivity> controller;
    private QrcodeActivity activity;

    static void signIn() throws Exception {
        // Logs in on a throwaway activity and polls until the asynchronous login sets the static
        // user.
        UserModel.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).login("manager", encrypt("123456"));
        waitFor(() -> UserModel.user != null);
    }

    static void allowCamera() {
        // Grants the three permissions and registers one camera so that code looking for a camera
        // finds one; in pageLinks this turns the scan link from a request with code 100 into the
        // scanner.
        shadowOf(app()).grantPermissions(READ_PHONE_STATE, CAMERA, WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** The page url as the app asks for it: token and store of the signed-in user. */
    static String page(String path) throws Exception {
        // Appends the query with ? or & depending on whether the path already has one.
        // page("mmalls/a.html?x=1") gives the base url and the path, then &app_token= with the
        // UTF-8 encoded token, then &app_store_id=101.
        return server.baseUrl() + path + (path.contains("?") ? "&" : "?") + "app_token="
                + URLEncoder.encode(UserModel.user.token, "UTF-8") + "&app_store_id=101";
    }

    /** The started activity for a request: its class, its request code, and the given result sent back. */
    static void answer(Activity from, Class<?> cls, int requestCode, Intent result) {
        // Checks the class and request code of the next activity started for a result, then sends
        // RESULT_OK with the given data back to the screen.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        shadowOf(from).receiveResult(next.intent, Activity.RESULT_OK, result);
    }

    @Before
    public void setUp() throws Exception {
        signIn();
        // Makes the package manager report a camera flash before the screen is built.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        controller = Robolectric.buildActivity(QrcodeActivity.class,
                new Intent(app(), QrcodeActivity.class).putExtra("camera", true)).setup();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String loaded(int id) {
        return shadowOf((WebView) view(id)).getLastLoadedUrl();
    }

    private boolean suspended() {
        // Reads the private suspended field of the camera fragment by reflection; the tests expect
        // it true while scanning is paused.
        return ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.sampleFragment), "suspended");
    }

    private int flashIcon() {
        // Identifies the flash icon by the drawable resource it was created from.
        return shadowOf(((ImageView) view(R.id.flash_camera)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recognisedPlateShowsItsOwnerPage() throws Exception {
        // A single-plate result; its 200×60 crop matches 300−100 by 110−50 from entries 7 to 10 of
        // the array.
        activity.getResult(new String[]{"粤B12345", "95", "", "", "", "", "", "100", "50", "300", "110", "1"},
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // The result is handled through the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("粤B12345", ((TextView) view(R.id.cpai)).getText().toString());
        Bitmap crop = ((BitmapDrawable) ((ImageView) view(R.id.cpaiimg)).getDrawable()).getBitmap();
        assertEquals(200, crop.getWidth());
        assertEquals(60, crop.getHeight());
        assertEquals(View.VISIBLE, view(R.id.llresult).getVisibility());
        assertEquals(View.GONE, view(R.id.bottom_cell).getVisibility());
        // The owner page is the URL-encoded plate, with the user's token and store added.
        String owner = page("mmalls/ownerinfo.html?cpai=" + URLEncoder.encode("粤B12345", "UTF-8"));
        assertEquals(owner, loaded(R.id.webview));
        // A progress dialog shows while the page loads and closes on onPageFinished.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf((WebView) view(R.id.webview)).getWebViewClient().onPageFinished(view(R.id.webview), owner);
        assertFalse(progress.isShowing());

        // Reset clears the plate, hides the result, blanks the page and resumes scanning.
        view(R.id.qrcode_top_reset).performClick();
        assertEquals("", ((TextView) view(R.id.cpai)).getText().toString());
        assertEquals(View.GONE, view(R.id.llresult).getVisibility());
        assertEquals("about:blank", loaded(R.id.webview));
        assertFalse(suspended());

        // Switching to VIN scanning starts VinActivity and closes this screen.
        view(R.id.toScanVin).performClick();
        assertEquals(VinActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void severalPlatesTypedPlateFlashAndBack() throws Exception {
        // Several plates come ';'-separated in each entry. Only the first is kept in the number
        // field, no page loads, and a null bitmap is accepted.
        activity.getResult(new String[]{"粤A11111;粤B22222", "90;80", "", "", "", "", "", "1;2", "1;2", "3;4", "3;4", "1;2"}, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("粤A11111", ReflectionHelpers.getField(activity, "number"));
        assertNull(loaded(R.id.webview));

        view(R.id.flash_camera).performClick();
        assertEquals(R.drawable.icon_flash_pressed, flashIcon());
        // Opening typed input turns the flash off and pauses scanning, and a pause and resume of
        // the screen leaves it paused.
        view(R.id.inputButton).performClick();
        assertEquals(R.drawable.icon_flash_normal, flashIcon());
        assertTrue(suspended());
        controller.pause().resume();
        assertTrue(suspended());
        assertEquals(View.VISIBLE, view(R.id.input_par).getVisibility());
        // The input page loads in the second WebView with the token and store added.
        assertEquals(page("mmalls/member_normal.html"), loaded(R.id.webView));

        EditText input = view(R.id.input_par);
        input.setText("粤C33333");
        // Releasing Enter submits the typed plate: the owner page loads, and the plate image stays
        // hidden as there is no crop.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("mmalls/ownerinfo.html?cpai=" + URLEncoder.encode("粤C33333", "UTF-8")), loaded(R.id.webview));
        assertEquals(View.GONE, view(R.id.cpaiimg).getVisibility());

        // Going back to scanning resumes it and hides the input page.
        view(R.id.saoButton).performClick();
        assertFalse(suspended());
        assertEquals(View.GONE, view(R.id.webView).getVisibility());
        view(R.id.flash_camera).performClick();
        // Pausing the screen resets the flash icon to off; after resuming, a tap turns it on
        // again.
        controller.pause();
        assertEquals(R.drawable.icon_flash_normal, flashIcon());
        controller.resume();
        view(R.id.flash_camera).performClick();
        assertEquals(R.drawable.icon_flash_pressed, flashIcon());

        // Back pauses scanning and closes the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(suspended());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageLinks() throws Exception {
        // Both WebViews must follow the same link rules.
        for (int id : new int[]{R.id.webView, R.id.webview}) {
            WebView page = view(id);
            WebViewClient client = shadowOf(page).getWebViewClient();
            // tel: links are handled by the app, which returns true, and are opened with
            // ACTION_VIEW.
            assertTrue(client.shouldOverrideUrlLoading(page, "tel:10086"));
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals("tel:10086", next.getDataString());

            // The newwebview scheme opens its url parameter in WebViewActivity; newuniquewebview
            // instead stores it as message_url and opens IndexActivity.
            client.shouldOverrideUrlLoading(page, "yichefu://newwebview.html?url=http://a/b.html");
            next = shadowOf(app()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("http://a/b.html", next.getStringExtra("weburl"));
            client.shouldOverrideUrlLoading(page, "yichefu://newuniquewebview.html?url=http://a/c.html");
            next = shadowOf(app()).getNextStartedActivity();
            assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("http://a/c.html", prefs().getString("message_url", ""));
            // gohome.html starts a screen with FLAG_ACTIVITY_CLEAR_TOP, checked by masking out
            // that one bit.
            client.shouldOverrideUrlLoading(page, "http://a/gohome.html");
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(app()).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        WebView page = view(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Without camera permission, the scan link starts an activity for result with request code
        // 100 rather than the scanner.
        client.shouldOverrideUrlLoading(page, "yichefu://scancpai.html");
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        allowCamera();
        client.shouldOverrideUrlLoading(page, "yichefu://scancpai.html");
        // The scanned plate goes back to the page as a javascript: call to scanCpaiCallback; the
        // VIN below works the same way through scanVinCallback with request code 2.
        answer(activity, ScanCpaiActivity.class, 1, new Intent().putExtra("cpai", "粤B12345"));
        assertEquals("javascript:scanCpaiCallback(\"粤B12345\")", loaded(R.id.webView));
        client.shouldOverrideUrlLoading(page, "yichefu://scanvin.html");
        answer(activity, ScanVinActivity.class, 2, new Intent().putExtra("vin", "LSVAM4187C2184847"));
        assertEquals("javascript:scanVinCallback(\"LSVAM4187C2184847\")", loaded(R.id.webView));

        // Links to the app's own server get the token and store appended, while other http links
        // load unchanged.
        client.shouldOverrideUrlLoading(page, server.baseUrl() + "mmalls/a.html?x=1");
        assertEquals(page("mmalls/a.html?x=1"), loaded(R.id.webView));
        client.shouldOverrideUrlLoading(page, "http://a/b.html");
        assertEquals("http://a/b.html", loaded(R.id.webView));
        // Offline, a link shows the network toast and the page keeps its last url.
        offline();
        client.shouldOverrideUrlLoading(page, "http://a/d.html");
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertEquals("http://a/b.html", loaded(R.id.webView));

        // Starting the server's login page logs the user out and opens SigninActivity.
        shadowOf(page).getWebViewClient().onPageStarted(page, server.baseUrl() + "mmalls/login.html", null);
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals(SigninActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
