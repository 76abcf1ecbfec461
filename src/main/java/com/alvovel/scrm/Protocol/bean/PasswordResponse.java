/*
 * Result of a password change: msg, no and an integer error code with no payload, converted to and
 * from JSON.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PasswordResponse")
public class PasswordResponse extends DataBaseModel {

    @Column(name = "msg")
    public String msg;
    @Column(name = "no")
    public String no;
    @Column(name = "error")
    public int error;

    public PasswordResponse() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        msg = jsonObject.optString("msg");
        no = jsonObject.optString("no");
        // optInt gives 0 when "error" is missing or not a number.
        error = jsonObject.optInt("error");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("msg", msg);
        jsonObject.put("no", no);
        // error is a primitive, so it is always written, as 0 if never set.
        jsonObject.put("error", error);
        return jsonObject;
    }

}
