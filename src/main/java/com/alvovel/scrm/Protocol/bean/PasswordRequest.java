/*
 * Password-change request carrying no, ver, token and the old and new passwords. fromJson and
 * toJson map each field to the JSON key of the same name.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PasswordRequest")
public class PasswordRequest extends DataBaseModel {

    @Column(name = "no")
    public String no;
    @Column(name = "ver")
    public String ver;
    @Column(name = "old_password")
    public String old_password;
    @Column(name = "new_password")
    public String new_password;
    @Column(name = "token")
    public String token;

    public PasswordRequest() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        no = jsonObject.optString("no");
        ver = jsonObject.optString("ver");
        // optString yields "" for a missing key, so a parsed request holds empty strings, never
        // null, for both passwords.
        old_password = jsonObject.optString("old_password");
        new_password = jsonObject.optString("new_password");
        token = jsonObject.optString("token");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Null fields are dropped from the output by put rather than written as JSON null, so an
        // unset password means its key is absent.
        jsonObject.put("no", no);
        jsonObject.put("ver", ver);
        jsonObject.put("old_password", old_password);
        jsonObject.put("new_password", new_password);
        jsonObject.put("token", token);
        return jsonObject;
    }

}
