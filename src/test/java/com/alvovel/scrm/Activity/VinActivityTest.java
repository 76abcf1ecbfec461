/*
 * Drives the VIN screen as it is reached from the plate-scan screen's VIN button. A recognised VIN
 * loads its page in the web view, with a progress dialog shown until the page finishes. The web
 * view client routes phone links, in-app web pages, scan requests, home links and sign-in links,
 * and scan results return to the page as JavaScript callbacks. setUp signs in and opens a fresh
 * screen for every test; signIn, page, allowCamera and answer come from QrcodeActivityTest.
 */
package com.alvovel.scrm.Activity;

import static com.alvovel.scrm.Activity.QrcodeActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.R;
import com.kernal.plateid.RecogService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class VinActivityTest extends AppTestCase {
    private VinActivity activity;
    private WebView page;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        signIn();
        // VinActivity is opened the way a user reaches it, by clicking toScanVin on the plate
        // screen, and is then built from the intent that the click started.
        Robolectric.buildActivity(QrcodeActivity.class, new Intent(app(), QrcodeActivity.class).putExtra("camera", true))
                .setup().get().findViewById(R.id.toScanVin).performClick();
        activity = Robolectric.buildActivity(VinActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        // The web view is read by reflection, and its client is taken from the shadow so the tests
        // can call its callbacks directly.
        page = ReflectionHelpers.getField(activity, "webview");
        client = shadowOf(page).getWebViewClient();
    }

    private Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void recognisedVinShowsItsPage() throws Exception {
        ReflectionHelpers.setField(activity, "vin", "LSVAM4187C2184847");
        // With vin set, loadData shows the result area and loads the page for that VIN.
        activity.loadData();

        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(activity, "llresult")).getVisibility());
        String url = page("mmalls/vin.html?vin=LSVAM4187C2184847");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // onPageFinished is called directly on the client, and this closes the progress dialog.
        client.onPageFinished(page, url);
        assertFalse(progress.isShowing());
    }

    @Test
    public void scanCpaiTabAndPageLinks() throws Exception {
        // A tel link becomes an intent whose data is that link.
        client.shouldOverrideUrlLoading(page, "tel:10086");
        assertEquals("tel:10086", next().getDataString());
        // A newwebview link opens a web screen, passing the inner URL as the weburl extra.
        client.shouldOverrideUrlLoading(page, "yichefu://newwebview.html?url=http://a/b.html");
        assertEquals("http://a/b.html", next().getStringExtra("weburl"));
        // A newuniquewebview link stores its URL under message_url and opens IndexActivity
        // instead.
        client.shouldOverrideUrlLoading(page, "yichefu://newuniquewebview.html?url=http://a/c.html");
        assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("http://a/c.html", prefs().getString("message_url", ""));
        // The gohome page is handled in onPageStarted rather than in the URL override, and the
        // intent it starts carries FLAG_ACTIVITY_CLEAR_TOP.
        client.onPageStarted(page, "http://a/gohome.html", null);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        allowCamera();
        client.shouldOverrideUrlLoading(page, "yichefu://scancpai.html");
        // The plate scan is answered under request code 1 and the VIN scan under code 2. Each
        // value is passed to the page's matching JavaScript callback as a quoted string.
        answer(activity, ScanCpaiActivity.class, 1, new Intent().putExtra("cpai", "粤B12345"));
        assertEquals("javascript:scanCpaiCallback(\"粤B12345\")", shadowOf(page).getLastLoadedUrl());
        client.onPageStarted(page, "yichefu://scanvin.html", null);
        answer(activity, ScanVinActivity.class, 2, new Intent().putExtra("vin", "LSVAM4187C2184847"));
        assertEquals("javascript:scanVinCallback(\"LSVAM4187C2184847\")", shadowOf(page).getLastLoadedUrl());

        // While online, a plain http link loads in the same web view; once offline, the next one
        // shows the network toast instead.
        client.shouldOverrideUrlLoading(page, "http://a/b.html");
        assertEquals("http://a/b.html", shadowOf(page).getLastLoadedUrl());
        offline();
        client.shouldOverrideUrlLoading(page, "http://a/d.html");
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());

        // recogModel is cleared first so the click can be seen to set it to true.
        RecogService.recogModel = false;
        ((View) ReflectionHelpers.getField(activity, "toScanCpai")).performClick();
        Intent qrcode = next();
        assertEquals(QrcodeActivity.class.getName(), qrcode.getComponent().getClassName());
        assertTrue(qrcode.getBooleanExtra("camera", false));
        assertTrue(RecogService.recogModel);
        assertTrue(activity.isFinishing());

        // A link to the mmalls login page clears isLogin and opens sign-in.
        client.shouldOverrideUrlLoading(page, "http://a/mmalls/login.html");
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals(SigninActivity.class.getName(), next().getComponent().getClassName());
    }
}
