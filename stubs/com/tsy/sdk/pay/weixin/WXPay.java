// Stand-in for WeChat pay: WeChat counts as installed only when its package is, and no payment is
// ever made (error 2 for missing pay parameters, else error 3, payment failed).
package com.tsy.sdk.pay.weixin;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {
    private static final String[] PAY_KEYS = {"appid", "partnerid", "prepayid", "noncestr", "timestamp", "sign"};
    private static WXPay sInstance;
    private final Context mContext;

    private WXPay(Context context) {
        mContext = context;
    }

    public static void init(Context context, String wxAppId) {
        // The wxAppId is ignored here, while the library registers it with WeChat's API.
        sInstance = new WXPay(context.getApplicationContext());
    }

    public static WXPay getInstance() {
        return sInstance;
    }

    /**
     * Returns this WXPay itself, while the library hands back WeChat's IWXAPI.
     */
    public WXPay getWXApi() {
        return this;
    }

    public boolean isWXAppInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doPay(String payParam, WXPayResultCallBack callback) {
        try {
            JSONObject param = new JSONObject(payParam);
            for (String key : PAY_KEYS) {
                if (param.optString(key).isEmpty()) {
                    callback.onError(2);
                    return;
                }
            }
        } catch (JSONException e) {
            callback.onError(2);
            return;
        }
        callback.onError(3);
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }
}
