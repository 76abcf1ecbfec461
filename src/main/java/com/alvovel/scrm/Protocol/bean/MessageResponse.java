/*
 * Response envelope for the message call: msg, no and error at the top level, plus a MESSAGE_DATA
 * payload under "data", converted to and from JSON.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MessageResponse")
public class MessageResponse extends DataBaseModel {

    @Column(name = "msg")
    public String msg;
    @Column(name = "no")
    public String no;
    @Column(name = "data")
    public MESSAGE_DATA data;
    @Column(name = "error")
    public int error;

    public MessageResponse() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        msg = jsonObject.optString("msg");
        no = jsonObject.optString("no");
        // data is replaced by a new MESSAGE_DATA on every non-null parse. It receives null when
        // "data" is absent or is not an object.
        MESSAGE_DATA data = new MESSAGE_DATA();
        data.fromJson(jsonObject.optJSONObject("data"));
        this.data = data;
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
