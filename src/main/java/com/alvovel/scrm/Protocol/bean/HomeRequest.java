/*
 * Request body for the home call, carrying no, ver and token. fromJson and toJson map each field
 * one-to-one to a JSON key of the same name.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "HomeRequest")
public class HomeRequest extends DataBaseModel {

    @Column(name = "no")
    public String no;
    @Column(name = "ver")
    public String ver;
    @Column(name = "token")
    public String token;

    public HomeRequest() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        no = jsonObject.optString("no");
        ver = jsonObject.optString("ver");
        // Missing keys become "" through optString, so a parsed request never holds null in these
        // fields.
        token = jsonObject.optString("token");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Fields left null are dropped from the object by put, so an unset token means no "token"
        // key at all.
        jsonObject.put("no", no);
        jsonObject.put("ver", ver);
        jsonObject.put("token", token);
        return jsonObject;
    }

}
