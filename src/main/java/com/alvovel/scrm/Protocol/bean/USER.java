/*
 * A user's profile, built from JSON, with its managed stores and push settings held as nested
 * MANAGE_STORE and PUSH_DATA objects; toJson writes the same keys back. The scalar fields are
 * mapped to table columns, while the store list and push data are plain fields. reg() passes
 * registration on to push_data when the user has it.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "USER")
public class USER extends DataBaseModel {

    @Column(name = "user_id")
    public String user_id;
    @Column(name = "user_name")
    public String user_name;
    @Column(name = "mobile")
    public String mobile;
    @Column(name = "head_image")
    public String head_image;
    @Column(name = "token")
    public String token;
    @Column(name = "default_store_id")
    public String default_store_id;
    @Column(name = "store_name")
    public String store_name;
    /**
     * This is not a column, so only fromJson fills it. Parsed stores are appended to any stores
     * already in the list.
     */
    public ArrayList<MANAGE_STORE> manage_stores = new ArrayList<MANAGE_STORE>();
    /**
     * Stays null unless the parsed JSON holds a "push_data" object; toJson and reg both check for
     * that.
     */
    public PUSH_DATA push_data;

    public USER() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        // optString turns a missing key into an empty string, not null, so after parsing these
        // fields are never null for absent keys.
        user_id = jsonObject.optString("user_id");
        user_name = jsonObject.optString("user_name");
        mobile = jsonObject.optString("mobile");
        head_image = jsonObject.optString("head_image");
        token = jsonObject.optString("token");
        default_store_id = jsonObject.optString("default_store_id");
        store_name = jsonObject.optString("store_name");

        // A missing or non-array "manage_stores" leaves the list as it was.
        JSONArray manage_storesArray = jsonObject.optJSONArray("manage_stores");
        if (null != manage_storesArray) {
            for (int i = 0; i < manage_storesArray.length(); i++) {
                MANAGE_STORE manage_store = new MANAGE_STORE();
                manage_store.fromJson(manage_storesArray.getJSONObject(i));
                manage_stores.add(manage_store);
            }
        }

        JSONObject push_dataObject = jsonObject.optJSONObject("push_data");
        if (null != push_dataObject) {
            push_data = new PUSH_DATA();
            push_data.fromJson(push_dataObject);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", user_id);
        jsonObject.put("user_name", user_name);
        jsonObject.put("mobile", mobile);
        jsonObject.put("head_image", head_image);
        jsonObject.put("token", token);
        jsonObject.put("default_store_id", default_store_id);
        jsonObject.put("store_name", store_name);

        JSONArray manage_storesArray = new JSONArray();
        for (int i = 0; i < manage_stores.size(); i++) {
            manage_storesArray.put(manage_stores.get(i).toJson());
        }
        jsonObject.put("manage_stores", manage_storesArray);
        // When push_data is null the key is left out entirely, unlike manage_stores, which is
        // always written, even when empty.
        if (null != push_data) {
            jsonObject.put("push_data", push_data.toJson());
        }
        return jsonObject;
    }

    /**
     * Registers the push alias and tags of this user.
     */
    public void reg() {
        // Does nothing for a user parsed without push data.
        if (null != push_data) {
            push_data.reg();
        }
    }

}
