package com.alvovel.scrm.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Model.PosModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.ENUM_ERROR_CODE;
import com.alvovel.scrm.R;
import com.alvovel.scrm.SESSION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** POS payment from the browser's gotopos1 link; the POS app is a host outside the app, the test answers for it. */
public class PaySdkTest extends AppTestCase {
    /**
     * Until a test adds this component to the package manager, nothing resolves it and the POS app
     * counts as not installed.
     */
    private static final ComponentName POS = new ComponentName("com.cibfintech.cib.omnipay", "com.cibfintech.cib.ui.CollectMoney");
    private WebView web;
    private final List<JSONObject> replies = new ArrayList<>();
    /**
     * Set by payLink and read by posAnswers, so every posAnswers call needs a payLink before it.
     */
    private ActivityController<PaySdkActivity> pay;
    private IntentForResult posIntent;

    @Before
    public void openBrowser() throws Exception {
        UserModel.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).login("manager", encrypt("123456"));
        waitFor(() -> UserModel.user != null);
        // With activity checks on, starting an activity that nothing resolves throws, as on a
        // device, instead of being recorded.
        shadowOf(app()).checkActivities(true);
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra("weburl", server.baseUrl() + "mmalls/pay.html")).setup().get();
        web = browser.findViewById(R.id.webview_webView);
        PosModel.instance.addResponseListener((url, jo, status) -> replies.add(jo));
    }

    private Intent link(String link) {
        // The link must be taken over rather than loaded. The result is the activity it started,
        // or null when none was.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Follows the link; the browser starts PaySdkActivity, which hands the order to the POS app. */
    private Map<?, ?> payLink(String link) {
        Intent toPaySdk = link(link);
        assertEquals(PaySdkActivity.class.getName(), toPaySdk.getComponent().getClassName());
        pay = Robolectric.buildActivity(PaySdkActivity.class, toPaySdk).setup();
        posIntent = shadowOf(pay.get()).getNextStartedActivityForResult();
        assertEquals(POS, posIntent.intent.getComponent());
        return (Map<?, ?>) posIntent.intent.getSerializableExtra("data");
    }

    /** The POS app finishes and the user is back in the app. */
    private void posAnswers(int resultCode, String returnCode) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("return_code", returnCode);
        // Pause, result, resume mirrors leaving for the POS app and coming back, and the pay
        // activity must finish whatever the outcome.
        pay.pause();
        shadowOf(pay.get()).receiveResult(posIntent.intent, resultCode, new Intent().putExtra("result", result));
        pay.resume();
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void paidOrderIsReportedToTheServerAndThePage() throws Exception {
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(POS);
        // Type 2 gives a codePay order; type 1 gives cardPay further down.
        Map<?, ?> order = payLink("yichefu://gotopos1?order_id=A1001&type=2&price=0.01");
        assertEquals("A1001", order.get("transactionId"));
        assertEquals("codePay", order.get("transType"));
        assertEquals("consume", order.get("trans_type"));

        // RESULT_OK with return code 00 counts as paid, which calls payCallback in the page and
        // reports order A1001 to the server.
        posAnswers(Activity.RESULT_OK, "00");
        assertEquals("javascript:payCallback()", shadowOf(web).getLastLoadedUrl());
        waitFor(() -> !replies.isEmpty());
        assertEquals(ENUM_ERROR_CODE.OK.value(), replies.get(0).getInt("error"));
        assertEquals("A1001", replies.get(0).getJSONObject("data").getString("order_id"));
    }

    @Test
    public void unpaidFailedOrMissingPaymentsReportNothingToTheServer() throws Exception {
        // Without order_id nothing is started, and a toast says the order number could not be
        // read.
        assertNull(link("yichefu://gotopos1?type=1"));
        assertEquals("获取订单号失败！", ShadowToast.getTextOfLatestToast());
        // Only create() is run: with no POS component registered the activity shows a toast and
        // finishes at once.
        PaySdkActivity noPos = Robolectric.buildActivity(PaySdkActivity.class,
                link("yichefu://gotopos1?order_id=A1000&type=2")).create().get();
        assertEquals("没有支付APP，请下载安装", ShadowToast.getTextOfLatestToast());
        assertTrue(noPos.isFinishing());

        shadowOf(app().getPackageManager()).addActivityIfNotPresent(POS);
        assertEquals("cardPay", payLink("yichefu://gotopos1?order_id=A1002&type=1").get("transType"));
        // A 01 return code and a cancelled result both count as failed, and the page gets no
        // javascript call.
        posAnswers(Activity.RESULT_OK, "01");
        payLink("yichefu://gotopos1?order_id=A1003&type=1");
        posAnswers(Activity.RESULT_CANCELED, "00");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertFalse(PosModel.instance.isSendingMessage("?no=90"));

        // With a bad token the one reply is LOGIN_EXPIRED. Because replies holds exactly one
        // entry, the failed payments above sent nothing.
        SESSION.getInstance().token = "expired";
        payLink("yichefu://gotopos1?order_id=A1004&type=2");
        posAnswers(Activity.RESULT_OK, "00");
        waitFor(() -> !replies.isEmpty());
        assertEquals(1, replies.size());
        assertEquals(ENUM_ERROR_CODE.LOGIN_EXPIRED.value(), replies.get(0).getInt("error"));
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
    }
}
