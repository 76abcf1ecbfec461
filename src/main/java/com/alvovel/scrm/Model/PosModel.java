/*
 * Singleton model that sends an order_id to "?no=90". The response is parsed as a LoginResponse
 * only to read its error code and message. A non-OK code is forwarded to callback(url, error,
 * msg). OnMessageResponse is then called in every case, including errors and a null body.
 */
package com.alvovel.scrm.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Protocol.ENUM_ERROR_CODE;
import com.alvovel.scrm.Protocol.bean.LoginResponse;
import com.alvovel.scrm.Protocol.bean.USER;
import com.alvovel.scrm.ZhuanApp;
import com.external.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PosModel extends BaseModel {

    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private Context context;

    public static USER user;
    public static PosModel instance = null;

    private PosModel(Context context) {
        super(context);
        this.context = context;
        mShared = context.getSharedPreferences(
                "user_info",
                Context.MODE_PRIVATE);
        mEditor = mShared.edit();
    }

    /**
     * As in HomeModel, the instance is built on the application context and every call rebinds the
     * activity used for toasts.
     */
    public static PosModel getInstance(Activity act) {
        if (null == instance) {
            instance = new PosModel(ZhuanApp.getInstance());
        }
        instance.setActivity(act);
        return instance;
    }

    public void pos(String order_id){

        // When offline, only the toast is shown and no listener is called.
        if (ZalteZaApp.getInstance().getNetwork() == 0) {
            ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    PosModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        LoginResponse r = new LoginResponse();
                        r.fromJson(jo);
                        // Only the error code and message of the parsed response are used.
                        if (r.error != ENUM_ERROR_CODE.OK.value()) {
                            PosModel.this.callback(url, r.error,
                                    r.msg);
                        }
                    }
                    // Listeners get this call on success, after an error report, and for a null
                    // body alike, so they must check jo and status themselves.
                    PosModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                }
            }
        };

        // A second call for any order while one is pending is dropped, because the key does not
        // include order_id.
        if (isSendingMessage("?no=90")) {
            return;
        }

        String url = "?no=90";
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", order_id);
        cb.url(url).type(JSONObject.class).params(params);
        ajax(cb);
    }
}
