/*
 * Request body for fetching messages: no, ver, token and a last_time string. Each is mapped to the
 * JSON key of the same name.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MessageRequest")
public class MessageRequest extends DataBaseModel {

    @Column(name = "no")
    public String no;
    @Column(name = "ver")
    public String ver;
    /**
     * Sent as a plain string. fromJson turns a missing value into "" and toJson omits the key when
     * it is null.
     */
    @Column(name = "last_time")
    public String last_time;
    @Column(name = "token")
    public String token;

    public MessageRequest() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        no = jsonObject.optString("no");
        ver = jsonObject.optString("ver");
        last_time = jsonObject.optString("last_time");
        token = jsonObject.optString("token");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // A null field is left out of the output by put rather than written as JSON null.
        jsonObject.put("no", no);
        jsonObject.put("ver", ver);
        jsonObject.put("last_time", last_time);
        jsonObject.put("token", token);
        return jsonObject;
    }

}
