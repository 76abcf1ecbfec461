/*
 * Holds the push targeting values and registers them with the JPush client through reg. Every
 * non-empty field except push_user_id becomes a tag, and push_user_id becomes the alias. fromJson
 * fills the fields from JSON and must run before reg, because on a fresh object all fields are
 * null and reg would register an empty tag set. toJson writes the same eight keys back.
 */
package com.alvovel.scrm.Protocol.bean;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.ZalteZaApp;
import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PUSH_DATA")
public class PUSH_DATA extends DataBaseModel {

    @Column(name = "push_city_id")
    public String push_city_id;
    /**
     * A comma-separated list, which reg splits into separate tags.
     */
    @Column(name = "push_mg_ids")
    public String push_mg_ids;
    @Column(name = "push_store_id")
    public String push_store_id;
    @Column(name = "push_level")
    public String push_level;
    @Column(name = "push_wid")
    public String push_wid;
    @Column(name = "push_dept_id")
    public String push_dept_id;
    @Column(name = "push_user_id")
    public String push_user_id;
    @Column(name = "push_main_store_id")
    public String push_main_store_id;

    public PUSH_DATA() {
    }


    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        push_city_id = jsonObject.optString("push_city_id");
        push_mg_ids = jsonObject.optString("push_mg_ids");
        push_store_id = jsonObject.optString("push_store_id");
        push_level = jsonObject.optString("push_level");
        push_wid = jsonObject.optString("push_wid");
        push_dept_id = jsonObject.optString("push_dept_id");
        push_user_id = jsonObject.optString("push_user_id");
        push_main_store_id = jsonObject.optString("push_main_store_id");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("push_city_id", push_city_id);
        jsonObject.put("push_mg_ids", push_mg_ids);
        jsonObject.put("push_store_id", push_store_id);
        jsonObject.put("push_level", push_level);
        jsonObject.put("push_wid", push_wid);
        jsonObject.put("push_dept_id", push_dept_id);
        jsonObject.put("push_user_id", push_user_id);
        jsonObject.put("push_main_store_id", push_main_store_id);
        return jsonObject;
    }

    public void reg() {
        // A set, so equal values from different fields, or repeated ids, collapse into one tag.
        Set<String> set = new HashSet<>();

        // TextUtils.isEmpty is true for null and for "", so fields missing from the JSON, which
        // optString turns into "", add nothing.
        if (!TextUtils.isEmpty(push_city_id)) {
            set.add(push_city_id);
        }

        if (!TextUtils.isEmpty(push_mg_ids)) {
            // split keeps empty pieces between commas but drops trailing ones. For example,
            // "3,7,,3," gives "3", "7", "", "3", and the set then holds "3", "7" and "".
            String[] list = push_mg_ids.split(",");
            for (String id : list) {
                set.add(id);
            }
        }

        if (!TextUtils.isEmpty(push_store_id)) {
            set.add(push_store_id);
        }

        if (!TextUtils.isEmpty(push_level)) {
            set.add(push_level);
        }

        if (!TextUtils.isEmpty(push_wid)) {
            set.add(push_wid);
        }

        if (!TextUtils.isEmpty(push_dept_id)) {
            set.add(push_dept_id);
        }

        if (!TextUtils.isEmpty(push_main_store_id)) {
            set.add(push_main_store_id);
        }

        // The user id is sent only as the alias, never as a tag.
        if (!TextUtils.isEmpty(push_user_id)){
            JPushInterface.setAlias(ZalteZaApp.getInstance(), 1, push_user_id);
        }

        // Called even when the set is empty. Both JPush calls pass the same sequence value 1 and
        // the application instance as context.
        JPushInterface.setTags(ZalteZaApp.getInstance(), 1, set);
    }

}
