/*
 * The envelope of the version-check reply: msg, no and error around a VERSION under "data".
 * fromJson always creates a VERSION, even when "data" is missing or not an object.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "VersionResponse")
public class VersionResponse extends DataBaseModel {

    @Column(name = "msg")
    public String msg;
    @Column(name = "no")
    public String no;
    @Column(name = "data")
    public VERSION data;
    @Column(name = "error")
    public int error;

    public VersionResponse() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        msg = jsonObject.optString("msg");
        no = jsonObject.optString("no");
        // When "data" is absent, optJSONObject yields null and VERSION.fromJson returns at once.
        // The result is a VERSION with version 0 and null strings, not a null data field.
        VERSION data = new VERSION();
        data.fromJson(jsonObject.optJSONObject("data"));
        this.data = data;
        error = jsonObject.optInt("error");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msg", msg);
        jsonObject.put("no", no);
        // This guard only matters for instances that fromJson did not fill, since fromJson always
        // sets data.
        if (null != data) {
            jsonObject.put("data", data.toJson());
        }
        jsonObject.put("error", error);
        return jsonObject;
    }

}
