/*
 * Drives the in-app browser activity under Robolectric by calling the page-engine clients it
 * installed: the WebViewClient for followed links, and the WebChromeClient for progress, titles
 * and file choosing. Each test then checks which URL was loaded, which screen was started or which
 * javascript: callback was sent back to the page. signIn runs before every test so that page loads
 * carry the user's token. open builds the activity from an Intent whose "weburl" extra names the
 * page. The other helpers read the shadow WebView's last load and pop the next started activity,
 * so each assertion consumes what it checks.
 */
package com.ZalteZa.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvovel.scrm.Activity.IndexActivity;
import com.alvovel.scrm.Activity.QrcodeActivity;
import com.alvovel.scrm.Activity.ScanCpaiActivity;
import com.alvovel.scrm.Activity.ScanVinActivity;
import com.alvovel.scrm.Activity.SigninActivity;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.bean.HOME_MENU;
import com.alvovel.scrm.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The in-app browser as the page engine drives it: the engine's calls go to the clients the activity set. */
public class WebViewActivityTest extends AppTestCase {
    /**
     * Activity under test, replaced on each open call; tests that open several times only keep the
     * newest instance.
     */
    private WebViewActivity act;
    /**
     * The activity's WebView; its shadow holds the installed clients, the history and the load,
     * reload, back and forward counters the tests read.
     */
    private WebView web;
    /**
     * Base URL of the test server, used with a trailing slash since pages are built as host +
     * "mmalls/...".
     */
    private String host;

    /**
     * Logs in as the manager fixture with a throwaway activity as context, then waits for the
     * asynchronous reply to set UserModel.user, so the token is known before any page opens.
     */
    @Before
    public void signIn() throws Exception {
        host = server.baseUrl();
        UserModel.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).login("manager", encrypt("123456"));
        waitFor(() -> UserModel.user != null);
    }

    /**
     * Sets the component on the given Intent and runs the activity through setup, which performs
     * the first page load; the extras decide the page and which toolbar buttons show.
     */
    private void open(Intent extras) {
        act = Robolectric.buildActivity(WebViewActivity.class, extras.setClass(app(), WebViewActivity.class)).setup().get();
        web = act.findViewById(R.id.webview_webView);
    }

    private void open(String url) {
        open(new Intent().putExtra("weburl", url));
    }

    /**
     * Hands a URL to the activity's WebViewClient as if the page followed a link; true means the
     * activity handled it instead of letting the engine load it.
     */
    private boolean link(String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * Last URL given to loadUrl, which covers both page loads and the javascript: callbacks that
     * answer the page.
     */
    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Pops the next activity started through the application; each call consumes one and returns
     * null when none is queued.
     */
    private Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Pops the next startActivityForResult from this activity, so its intent can be fed back
     * through receiveResult.
     */
    private IntentForResult nextForResult() {
        return shadowOf(act).getNextStartedActivityForResult();
    }

    private View view(int id) {
        return act.findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.top_view_title)).getText().toString();
    }

    /**
     * Registers a package in the shadow package manager so that checks for that app's presence
     * find it.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void browsesAMenuPageWithItsButtons() throws Exception {
        // Fetches real home data from the test server to take a menu entry from it; the wait
        // covers the asynchronous request.
        HomeModel home = HomeModel.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        home.data();
        waitFor(() -> home.home_data != null);
        HOME_MENU menu = null;
        // Keeps the last menu whose code is "orders"; if there were none, menu would stay null and
        // the open call below would throw.
        for (HOME_MENU m : home.home_data.home_menus) {
            if (m.code.equals("orders")) menu = m;
        }
        // With the menu entry passed as JSON, the test expects the add, share and refresh buttons
        // to show.
        open(new Intent().putExtra("weburl", menu.url).putExtra("menu", menu.toJson().toString()));
        // A URL without a query gets the token after "?" and then the store id, for example
        // orders.html becomes orders.html?app_token=<token>&app_store_id=101.
        assertEquals(menu.url + "?app_token=" + UserModel.user.token + "&app_store_id=101", loaded());
        // Seeds the shadow history so the page counts as an entry for the back handling later on.
        shadowOf(web).pushEntryToHistory(loaded());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ProgressBar pb = (ProgressBar) view(R.id.pb);
        // Progress 40 must reach the bar and the received title must replace the toolbar title.
        chrome.onProgressChanged(web, 40);
        chrome.onReceivedTitle(web, "订单管理");
        assertEquals(40, pb.getProgress());
        assertEquals("订单管理", title());
        for (int id : new int[]{R.id.top_view_add, R.id.top_view_share, R.id.top_view_refresh}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        // At 100 the progress bar hides.
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, pb.getVisibility());

        // The add button opens a second browser on the order add page under the same host.
        view(R.id.top_view_add).performClick();
        assertEquals(host + "mmalls/order_add.html", next().getStringExtra("weburl"));
        view(R.id.top_view_refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // A same-site link with noclose=1 is handled and loaded exactly as given, with no token
        // appended, and the toolbar then hides both add and close.
        String detail = host + "mmalls/detail.html?noclose=1";
        assertTrue(link(detail));
        assertEquals(detail, loaded());
        shadowOf(web).pushEntryToHistory(detail);
        chrome.onReceivedTitle(web, "详情");
        assertEquals(View.GONE, view(R.id.top_view_add).getVisibility());
        assertEquals(View.GONE, view(R.id.top_view_close).getVisibility());
        // The bottom back button calls goBack, and the title returns to the one received for the
        // earlier page.
        view(R.id.web_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("订单管理", title());
        shadowOf(web).setCanGoBack(true);
        // With canGoBack true the same button goes back again, which is why the counter reads
        // three after the toolbar back further down.
        view(R.id.web_back).performClick();
        assertEquals("订单管理", title());
        shadowOf(web).setCanGoBack(false);
        view(R.id.goForward).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        // The bottom reload and the toolbar refresh both call reload, so the count reaches two.
        view(R.id.reload).performClick();
        assertEquals(2, shadowOf(web).getReloadInvocations());
        shadowOf(web).setCanGoBack(true);
        view(R.id.top_view_back).performClick();
        assertEquals(3, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void backAndCloseAndAdPagesGoingHome() throws Exception {
        // The query already has app_token=T, so only &app_store_id=101 is appended and the token
        // is not replaced.
        open(host + "mmalls/a.html?x=1&app_token=T");
        assertEquals(host + "mmalls/a.html?x=1&app_token=T&app_store_id=101", loaded());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(web).pushEntryToHistory("a");
        shadowOf(web).pushEntryToHistory("b");
        // With two history entries the first back key goes back in the page, and the second press
        // finishes the activity.
        act.dispatchKeyEvent(back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(act.isFinishing());
        act.dispatchKeyEvent(back);
        assertTrue(act.isFinishing());
        open(host + "mmalls/a.html");
        view(R.id.top_view_close).performClick();
        assertTrue(act.isFinishing());

        // Runs the ad page twice, leaving once by the back key and once by the close button; with
        // user_ad the toolbar back is hidden and either exit starts the home screen before
        // finishing.
        for (int i = 0; i < 2; i++) {
            open(new Intent().putExtra("weburl", host + "mmalls/ad.html").putExtra("user_ad", "user_ad"));
            assertEquals(View.GONE, view(R.id.top_view_back).getVisibility());
            if (i == 0) {
                act.dispatchKeyEvent(back);
            } else {
                view(R.id.top_view_close).performClick();
            }
            assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());
            assertTrue(act.isFinishing());
        }
    }

    @Test
    public void linksToOtherScreens() throws Exception {
        open(host + "mmalls/index.html");
        // tel: links are handled by starting an activity whose data is that same URI.
        assertTrue(link("tel:10086"));
        assertEquals("tel:10086", next().getDataString());
        link("weixin://wxpay/bizpayurl?pr=1");
        assertEquals("weixin://wxpay/bizpayurl?pr=1", next().getDataString());
        // This action is answered only with a toast.
        link("yichefu://gotopos2");
        assertEquals("暂不支持招商银行POS机", ShadowToast.getTextOfLatestToast());
        String page = host + "mmalls/n.html";
        // newwebview opens another browser on the page given in its url parameter.
        link("yichefu://newwebview.html?url=" + page);
        assertEquals(page, next().getStringExtra("weburl"));
        // An outside host gets only the store id and no token, as the built activity's first load
        // shows.
        link("yichefu://newwebview.html?url=http://shop.example.com/p.html");
        WebView other = Robolectric.buildActivity(WebViewActivity.class, next()).setup().get().findViewById(R.id.webview_webView);
        assertEquals("http://shop.example.com/p.html?app_store_id=101", shadowOf(other).getLastLoadedUrl());
        link(host + "mmalls/gohome.html");
        assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());

        // newuniquewebview stores the page as message_url and goes home; building that home screen
        // consumes the stored URL and starts a browser on it.
        link("yichefu://newuniquewebview.html?url=" + page);
        assertEquals(page, prefs().getString("message_url", ""));
        Intent home = next();
        Robolectric.buildActivity(IndexActivity.class, home).setup().destroy();
        Intent opened = next();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("weburl"));

        // Offline, a link is refused with a toast, and the last load stays the first page with its
        // token.
        offline();
        link(host + "mmalls/x.html");
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertEquals(host + "mmalls/index.html?app_token=" + UserModel.user.token + "&app_store_id=101", loaded());

        // The login page clears isLogin, opens sign-in and finishes the browser.
        link(host + "mmalls/login.html");
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals(SigninActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void payLinksReportTheUnpaidAnswer() throws Exception {
        open(host + "mmalls/pay.html");
        // Without the package com.tencent.mm installed, even a pay link with all six parameters is
        // answered with code 1.
        String wx = "yichefu://wxpay?appid=a&partnerid=p&prepayid=w&noncestr=n&timestamp=1&sign=s";
        assertTrue(link(wx));
        assertEquals("javascript:payCallback(1,\"未安装微信或微信版本过低\")", loaded());
        // Once the package is present, the full link is answered with code 3 in the test
        // environment, and a link lacking the other parameters is answered with code 2.
        install("com.tencent.mm");
        link(wx);
        assertEquals("javascript:payCallback(3,\"支付失败\")", loaded());
        link("yichefu://wxpay?appid=a");
        assertEquals("javascript:payCallback(2,\"参数错误\")", loaded());
        // The alipay answer arrives asynchronously, so the test waits for the callback that
        // contains 4000.
        assertTrue(link("yichefu://alipay?biz_content=1"));
        waitFor(() -> loaded().contains("4000"));
        assertEquals("javascript:payCallback(4000,\"支付服务不可用\")", loaded());
    }

    @Test
    public void shareNeedsWeChatThenEachTargetReportsItsResult() throws Exception {
        String page = host + "mmalls/orders.html";
        // The menu's h5 entry of type share is what shows the toolbar share button.
        open(new Intent().putExtra("weburl", page).putExtra("menu",
                "{\"title\":\"订单\",\"url\":\"" + page + "\",\"h5\":[{\"h5_type\":\"share\",\"h5_url\":\"" + page + "\"}]}"));
        String share = "yichefu://share?url=" + page + "&title=t&thumb=" + host + "static/icon.png&description=d";
        String noWeChat = "javascript:shareCallback(1,\"未安装微信或微信版本过低\")";
        assertTrue(link(share));
        assertEquals(noWeChat, loaded());
        // Loading about:blank first shows that the share button's answer is a fresh callback and
        // not the earlier one.
        web.loadUrl("about:blank");
        view(R.id.top_view_share).performClick();
        assertEquals(noWeChat, loaded());

        install("com.tencent.mm");
        int[] targets = {R.id.share_weixin, R.id.share_circle, R.id.share_qq, R.id.share_qzone};
        // Each of the four targets is tried once from a share link and once from the toolbar
        // button, giving eight attempts that each end in a toast.
        for (int target : targets) {
            link(share);
            shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(target).performClick();
            view(R.id.top_view_share).performClick();
            shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(target).performClick();
        }
        assertEquals(8, ShadowToast.shownToastCount());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // The user_share extra alone also enables the toolbar share button, and one more attempt
        // gives the ninth toast.
        open(new Intent().putExtra("weburl", page).putExtra("user_share", "1"));
        view(R.id.top_view_share).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_weixin).performClick();
        assertEquals(9, ShadowToast.shownToastCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes with ImageDecoder
    public void savesImagesAfterThePermissionAndCopiesText() throws Exception {
        open(host + "mmalls/poster.html");
        // The image URL is percent-encoded because it is itself the value of a query parameter.
        String save = "yichefu://saveImg?img=" + URLEncoder.encode(host + "static/ad.png", "UTF-8");
        assertTrue(link(save));
        // The first attempt only asks for storage permission and saves nothing.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        link(save);
        // After the grant the image is fetched asynchronously, so the test waits for a saveImg
        // callback; a successful save inserts into the external images store.
        waitFor(() -> loaded().startsWith("javascript:saveImg"));
        assertEquals("javascript:saveImgCallback(0,\"保存成功\")", loaded());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app().getContentResolver()).getInsertStatements().get(0).getUri());
        link("yichefu://saveImg?img=" + URLEncoder.encode(host + "static/missing.png", "UTF-8"));
        // The wait skips the earlier success callback by requiring a saveImg answer without the
        // success text.
        waitFor(() -> loaded().startsWith("javascript:saveImg") && !loaded().contains("成功"));
        assertEquals("javascript:saveImgCallback(1,\"保存失败\")", loaded());

        // The encoded text, with its space sent as "+", is decoded before it goes onto the
        // clipboard.
        assertTrue(link("yichefu://copyText?text=" + URLEncoder.encode("粤A12345 好", "UTF-8")));
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("粤A12345 好", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("javascript:copyTextCallback(0,\"复制成功\")", loaded());
    }

    @Test
    public void scannersOpenAfterThePermissionsAndAnswerThePage() throws Exception {
        open(host + "mmalls/check.html");
        // Without permissions, a scan link asks for three at once, which starts the system
        // permission request activity.
        assertTrue(link("yichefu://scancode.html"));
        assertEquals(3, shadowOf(act).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        shadowOf(app()).grantPermissions(READ_PHONE_STATE, CAMERA, WRITE_EXTERNAL_STORAGE);
        // With the permissions granted but no camera registered, scanvin shows a dialog whose
        // positive button opens the app's settings page; idling runs the work the click posted.
        link("yichefu://scanvin");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());

        // Registering camera 0 lets the scanners open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        link("yichefu://scancode.html");
        assertEquals(QrcodeActivity.class.getName(), next().getComponent().getClassName());
        link("yichefu://scancpai.html");
        IntentForResult cpai = nextForResult();
        assertEquals(ScanCpaiActivity.class.getName(), cpai.intent.getComponent().getClassName());
        // The scanned plate from the result extra "cpai" is passed to the page quoted inside
        // scanCpaiCallback.
        shadowOf(act).receiveResult(cpai.intent, Activity.RESULT_OK, new Intent().putExtra("cpai", "粤A12345"));
        assertEquals("javascript:scanCpaiCallback(\"粤A12345\")", loaded());
        link("yichefu://scanvin");
        IntentForResult vin = nextForResult();
        assertEquals(ScanVinActivity.class.getName(), vin.intent.getComponent().getClassName());
        shadowOf(act).receiveResult(vin.intent, Activity.RESULT_OK, new Intent().putExtra("vin", "LSVAA4182E2184841"));
        assertEquals("javascript:scanVinCallback(\"LSVAA4182E2184841\")", loaded());
    }

    @Test
    public void fileChooserAnswersThePage() throws Exception {
        // Robolectric's media store refuses "_data"
        ShadowContentResolver.registerProviderInternal("media", null);
        open(host + "mmalls/upload.html");
        // Every value the activity hands back to the page is collected here, including null for a
        // cancelled choice.
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> page = got::add;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // Returning true means the activity keeps the callback and shows its own chooser dialog.
        assertTrue(chrome.onShowFileChooser(web, page, null));
        ShadowDialog.getLatestDialog().findViewById(R.id.img_choose).performClick();
        IntentForResult choose = nextForResult();
        assertEquals("*/*", ((Intent) choose.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://media/external/file/7");
        shadowOf(act).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got.get(0));

        chrome.onShowFileChooser(web, page, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_album).performClick();
        IntentForResult album = nextForResult();
        assertEquals("image/*", ((Intent) album.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The cancelled album pick and the dismissed dialog each answer null, so the list holds
        // three entries before the camera path.
        shadowOf(act).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        chrome.onShowFileChooser(web, page, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chrome.onShowFileChooser(web, page, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_shoot).performClick();
        assertEquals(3, got.size());
        String[] perms = {CAMERA, WRITE_EXTERNAL_STORAGE};
        // Shooting first asks for camera and storage; denying both answers null and shows a dialog
        // that mentions the camera.
        assertArrayEquals(perms, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        act.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(4, got.size());
        assertNull(got.get(1));
        assertNull(got.get(2));
        assertNull(got.get(3));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("相机"));

        chrome.onShowFileChooser(web, page, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_shoot).performClick();
        shadowOf(app()).grantPermissions(perms);
        act.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        IntentForResult shoot = nextForResult();
        // The capture intent's output URI comes from a MediaStore insert whose DATA value is the
        // file path for the photo.
        Uri photo = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = shadowOf(app().getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA);
        // Fakes the query on that URI so the activity can read the path back; every column
        // resolves to index 0 and returns the path.
        shadowOf(app().getContentResolver()).setCursor(photo, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndexOrThrow(String column) { return 0; }
            public String getString(int column) { return path; }
            public void close() { }
        });
        shadowOf(act).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.parse("file://" + path)}, got.get(4));
        // With both permissions now granted, the next shoot starts the capture right away.
        chrome.onShowFileChooser(web, page, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_shoot).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextForResult().intent.getAction());
    }
}
