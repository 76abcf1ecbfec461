/*
 * Singleton model that runs four requests (advert, home data, car owners by plate, version)
 * through BaseModel's ajax. Each method first checks the network, then builds a BeeCallback. That
 * callback runs the base callback, parses the body into its response bean and checks the error
 * code. On success it stores the bean's data in a public field and calls OnMessageResponse; on
 * failure it forwards the code and message to callback(url, error, msg). Successful home data is
 * committed to the "user_info" preferences and replayed from there when offline. Each request uses
 * its URL as the key that isSendingMessage checks, so a repeat call while one is pending returns
 * without sending.
 */
package com.alvovel.scrm.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Protocol.ENUM_ERROR_CODE;
import com.alvovel.scrm.Protocol.bean.AD;
import com.alvovel.scrm.Protocol.bean.AdResponse;
import com.alvovel.scrm.Protocol.bean.CAR_OWNER_DATA;
import com.alvovel.scrm.Protocol.bean.CarOwnerResponse;
import com.alvovel.scrm.Protocol.bean.HOME_DATA;
import com.alvovel.scrm.Protocol.bean.HomeResponse;
import com.alvovel.scrm.Protocol.bean.VERSION;
import com.alvovel.scrm.Protocol.bean.VersionResponse;
import com.alvovel.scrm.ZhuanApp;
import com.external.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeModel extends BaseModel {

    /**
     * Both point at the "user_info" preferences file; the one editor is kept for the singleton's
     * whole lifetime.
     */
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;

    /**
     * These four fields are filled only on a successful response, just before listeners are
     * notified, so they should be read from OnMessageResponse onward.
     */
    public HOME_DATA home_data;
    public CAR_OWNER_DATA car_owner_data;
    public AD ad;
    public VERSION version;

    /**
     * Created lazily on the application context from ZhuanApp.getInstance(), so it does not keep
     * an activity as its base context.
     */
    public static HomeModel instance = null;

    private HomeModel(Context context) {
        super(context);
        mShared = context.getSharedPreferences(
                "user_info",
                Context.MODE_PRIVATE);
        mEditor = mShared.edit();
    }

    /**
     * Every call rebinds the activity, so toasts go to whichever caller called most recently.
     */
    public static HomeModel getInstance(Activity act) {
        if (null == instance) {
            instance = new HomeModel(ZhuanApp.getInstance());
        }
        instance.setActivity(act);
        return instance;
    }

    public void ad(){

        // When offline, the method shows the toast and returns; no request is sent and no listener
        // is called.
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
                    // The base callback runs before any parsing, so it also sees responses that
                    // later fail the error-code check.
                    HomeModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        AdResponse r = new AdResponse();
                        r.fromJson(jo);
                        // When the code is OK, r.data is stored in ad; any other code is passed on
                        // with its server message instead.
                        if (r.error == ENUM_ERROR_CODE.OK.value()) {
                           ad = r.data;
                            HomeModel.this.OnMessageResponse(url, jo, status);
                        }else {
                            HomeModel.this.callback(url, r.error, r.msg);
                        }
                    } else {
                        // A null body, such as from a failed request, still notifies listeners,
                        // which then have only the status to inspect.
                        HomeModel.this.OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                }
            }
        };

        // The same string serves as the request URL and as the in-flight key.
        String url = "?no=20";
        if (isSendingMessage(url)) {
            return;
        }

        cb.url(url).type(JSONObject.class);
        ajax(cb);
    }

    public void data() {
        if (ZalteZaApp.getInstance().getNetwork() == 0) {
            ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // offline: fall back to the cached home data
            String data = mShared.getString("home_data", "");
            try {
                if(!TextUtils.isEmpty(data)) {
                    JSONObject jo = new JSONObject(data);
                    if (jo != null) {
                        HomeResponse r = new HomeResponse();
                        r.fromJson(jo);
                        if (r.error == ENUM_ERROR_CODE.OK.value()) {
                            home_data = r.data;
                            mEditor.putString("home_data", jo.toString());
                            // The replay uses the same "?no=30" key but passes a null AjaxStatus,
                            // which is what separates a cached result from a network response.
                            HomeModel.this.OnMessageResponse("?no=30", jo, null);
                        }else {
                            HomeModel.this.callback("?no=30", r.error, r.msg);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    HomeModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        HomeResponse r = new HomeResponse();
                        r.fromJson(jo);
                        if (r.error == ENUM_ERROR_CODE.OK.value()) {
                            home_data = r.data;
                            // The raw body is saved and committed here, and this is what the
                            // offline branch parses later.
                            mEditor.putString("home_data", jo.toString());
                            mEditor.commit();
                            HomeModel.this.OnMessageResponse(url, jo, status);
                        }else {
                            HomeModel.this.callback(url, r.error, r.msg);
                        }
                    } else {
                        // As in ad(), a null body still reaches the listeners.
                        HomeModel.this.OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                }
            }
        };

        String url = "?no=30";
        // The duplicate check uses the bare key, before store_id is appended.
        if (isSendingMessage(url)) {
            return;
        }

        // A request is sent only when a user with a default_store_id exists, for example store id
        // 12 gives "?no=30&store_id=12"; otherwise it returns silently and no listener fires.
        if(UserModel.user != null && !TextUtils.isEmpty(UserModel.user.default_store_id)) {
            url = url + "&store_id=" + UserModel.user.default_store_id;
        }else {
            return;
        }

        cb.url(url).type(JSONObject.class);
        ajax(cb);
    }

    public void car_owners(String numberplate){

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
                    HomeModel.this.callback(this, url, jo, status);
                    // Unlike ad() and data(), a null body here produces no notification at all.
                    if (jo != null) {
                        CarOwnerResponse r = new CarOwnerResponse();
                        r.fromJson(jo);
                        if (r.error == ENUM_ERROR_CODE.OK.value()) {
                            car_owner_data = r.data;
                            HomeModel.this.OnMessageResponse(url, jo, status);
                        }else {
                            HomeModel.this.callback(url, r.error, r.msg);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };

        String url = "?no=50";
        if (isSendingMessage(url)) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // The plate number goes in the request parameters under the key "cpai".
        params.put("cpai", numberplate);
        cb.url(url).type(JSONObject.class).params(params);
        ajax(cb);
    }

    public void version(){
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
                    HomeModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        VersionResponse r = new VersionResponse();
                        r.fromJson(jo);
                        if (r.error == ENUM_ERROR_CODE.OK.value()) {
                            // A successful response is stored in version before listeners are
                            // told.
                            version = r.data;
                            HomeModel.this.OnMessageResponse(url, jo, status);
                        }else {
                            HomeModel.this.callback(url, r.error, r.msg);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };

        String url = "?no=80";
        if (isSendingMessage(url)) {
            return;
        }

        // The map is empty but is still attached to the callback.
        Map<String, String> params = new HashMap<String, String>();
        cb.url(url).type(JSONObject.class).params(params);
        ajax(cb);
    }
}
