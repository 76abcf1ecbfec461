/*
 * Login response envelope: msg and error plus a USER payload under "data", read from and written
 * to JSON.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "LoginResponse")
public class LoginResponse extends DataBaseModel {

    @Column(name = "msg")
    public String msg;
    @Column(name = "data")
    public USER data;
    @Column(name = "error")
    public int error;

    public LoginResponse() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        msg = jsonObject.optString("msg");
        error = jsonObject.optInt("error");
        // A new USER is assigned whether or not "data" is present. optJSONObject hands it null
        // when the key is missing or is not an object.
        USER data = new USER();
        data.fromJson(jsonObject.optJSONObject("data"));
        this.data = data;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("msg", msg);
        jsonObject.put("error", error);
        // Skips the key when data was never set, which happens only if fromJson was not called or
        // got a null object.
        if (null != data) {
            jsonObject.put("data", data.toJson());
        }
        return jsonObject;
    }

}
