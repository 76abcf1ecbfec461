/*
 * Login request holding no, username and password, mapped field for field to JSON keys of the same
 * names by fromJson and toJson.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "LoginRequest")
public class LoginRequest extends DataBaseModel {

    @Column(name = "no")
    public String no;
    @Column(name = "password")
    public String password;
    @Column(name = "username")
    public String username;

    public LoginRequest() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        no = jsonObject.optString("no");
        password = jsonObject.optString("password");
        // optString turns a missing key into "", so after parsing none of the three fields is
        // null.
        username = jsonObject.optString("username");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // A field left null is omitted from the output, because put removes keys whose value is
        // null.
        jsonObject.put("no", no);
        jsonObject.put("password", password);
        jsonObject.put("username", username);
        return jsonObject;
    }

}
