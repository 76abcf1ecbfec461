/*
 * Response envelope for the home call: msg, no and error at the top level, plus a HOME_DATA
 * payload under "data", converted to and from JSON.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "HomeResponse")
public class HomeResponse extends DataBaseModel {

    @Column(name = "msg")
    public String msg;
    @Column(name = "no")
    public String no;
    @Column(name = "data")
    public HOME_DATA data;
    @Column(name = "error")
    public int error;

    public HomeResponse() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        msg = jsonObject.optString("msg");
        no = jsonObject.optString("no");
        // data is always a fresh HOME_DATA after a non-null parse. When "data" is absent,
        // optJSONObject returns null and HOME_DATA.fromJson returns early, which leaves an object
        // with four empty lists.
        HOME_DATA data = new HOME_DATA();
        data.fromJson(jsonObject.optJSONObject("data"));
        this.data = data;
        // optInt yields 0 when "error" is missing or not numeric.
        error = jsonObject.optInt("error");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("msg", msg);
        jsonObject.put("no", no);
        // This guard covers instances never run through fromJson, where data is still null.
        if (null != data) {
            jsonObject.put("data", data.toJson());
        }
        jsonObject.put("error", error);
        return jsonObject;
    }

}
