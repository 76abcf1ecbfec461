/*
 * Keeps a local ActiveAndroid table of MESSAGE rows in sync with the message list from "?no=40".
 * getList sends the previous fetch time and inserts only messages whose id is not already stored,
 * marking them unread. After a successful fetch it saves a new fetch time and the raw response in
 * the "user_info" preferences. When offline, it replays that cached response into the table
 * instead. The static helpers list, count, find and delete rows in the same table, and find is
 * also how getList detects new messages.
 */
package com.alvovel.scrm.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Protocol.ENUM_ERROR_CODE;
import com.alvovel.scrm.Protocol.bean.MESSAGE;
import com.alvovel.scrm.Protocol.bean.MessageResponse;
import com.external.activeandroid.query.Delete;
import com.external.activeandroid.query.Select;
import com.external.activeandroid.util.Log;
import com.external.androidquery.callback.AjaxStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel extends BaseModel {

    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;

    /**
     * The constructor is public, so each instance holds its own editor on the shared "user_info"
     * file.
     */
    public MessageModel(Context context) {
        super(context);
        mShared = context.getSharedPreferences(
                "user_info",
                Context.MODE_PRIVATE);
        mEditor = mShared.edit();
    }

    public void getList() {

        if (ZalteZaApp.getInstance().getNetwork() == 0) {
            // The toast uses mContext rather than an activity.
            ToastView toast = new ToastView(mContext, "网络连接不可用，请稍候重试");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // offline: replay the cached message list
            String data = mShared.getString("index_cache", "");
            // Before the first successful fetch, last_time defaults to "0".
            String last_time = mShared.getString(
                    "message_last_time", "0");
            try {
                if(!TextUtils.isEmpty(data)) {
                    JSONObject jo = new JSONObject(data);
                    MessageResponse r = new MessageResponse();
                    r.fromJson(jo);
                    if (r.error == ENUM_ERROR_CODE.OK.value()) {
                        // Only ids missing from the table are inserted, so rows already stored
                        // keep their is_read value and a replay never marks a read message unread
                        // again.
                        for (MESSAGE m : r.data.messages) {
                            MESSAGE d = find(m.id);
                            if(d == null) {
                                m.last_time = last_time;
                                m.is_read = 0;
                                m.read_time = System.currentTimeMillis();
                                m.save();
                            }
                        }
                        // The fetch time stays as it is: nothing was fetched.
                        MessageModel.this.OnMessageResponse("?no=40", jo, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // This value is read before sending and captured by the callback, so the request and the
        // rows it inserts both carry the previous fetch time, not the new one.
        final String last_time = mShared.getString(
                "message_last_time", "0");
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    Log.e("xixi", String.valueOf(jo));
                    MessageModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        MessageResponse r = new MessageResponse();
                        r.fromJson(jo);
                        // A non-OK code falls through with no notification and leaves the stored
                        // fetch time and cache unchanged.
                        if (r.error == ENUM_ERROR_CODE.OK.value()) {
                            Date date = new Date(System.currentTimeMillis());
                            for (MESSAGE m : r.data.messages) {
                                MESSAGE d = find(m.id);
                                if(d == null) {
                                    m.last_time = last_time;
                                    m.is_read = 0;
                                    m.read_time = System.currentTimeMillis();
                                    m.save();
                                }
                            }
                            // The new fetch time has minute precision and is sent as last_time by
                            // the next online request.
                            String cts = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm").format(date);
                            mEditor.putString(
                                    "message_last_time", cts);
                            mEditor.putString("index_cache", jo.toString());
                            // A single commit makes both the fetch time and the cached body
                            // available to the offline branch.
                            mEditor.commit();
                            MessageModel.this.OnMessageResponse(url, jo, status);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };

        String url = "?no=40";
        // The duplicate check uses the bare key, before last_time is appended.
        if (isSendingMessage(url)) {
            return;
        }

        url = url + "&last_time=" + last_time;
        cb.url(url).type(JSONObject.class);
        ajax(cb);
    }

    /**
     * Rows come back ordered by MESSAGE_id, descending.
     */
    public static List<MESSAGE> getMessages() {
        return new Select().from(MESSAGE.class)
                .orderBy("MESSAGE_id DESC").execute();
    }

    public static void deleteAll() {
        new Delete()
                .from(MESSAGE.class)
                .execute();
    }

    public static void delete(MESSAGE m) {
        new Delete()
                .from(MESSAGE.class)
                .where("MESSAGE_id = ?", m.id)
                .execute();
    }

    /**
     * The count is taken by loading every unread row and taking the list size.
     */
    public static int getUnreadMessageNum() {
        return new Select().from(MESSAGE.class).where("is_read = 0").execute().size();
    }

    /**
     * executeSingle gives null when no row has this id, and getList treats that null as a new
     * message.
     */
    public static MESSAGE find(String mid){
        return new Select().from(MESSAGE.class)
                .where("MESSAGE_id = ?", mid)
                .executeSingle();
    }
}
