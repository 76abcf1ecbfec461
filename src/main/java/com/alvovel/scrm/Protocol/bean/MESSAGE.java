/*
 * A message record stored as a Model row. The JSON methods carry only content_url, id, title,
 * content and time, while is_read, read_time and last_time exist only as columns.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MESSAGE")
public class MESSAGE extends Model {

    @Column(name = "content_url")
    public String content_url;
    /**
     * Stored under column MESSAGE_id but read and written as JSON key "id".
     */
    @Column(name = "MESSAGE_id")
    public String id;
    @Column(name = "title")
    public String title;
    @Column(name = "content")
    public String content;
    @Column(name = "time")
    public String time;
    /**
     * Not touched by fromJson, so a freshly parsed message keeps 0 here and in read_time, and null
     * in last_time, until other code sets them.
     */
    @Column(name = "is_read")
    public int is_read;
    @Column(name = "read_time")
    public long read_time;

    @Column(name = "last_time")
    public String last_time;

    public MESSAGE() {
    }

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        // Missing keys become "" through optString, so parsed fields are empty strings rather than
        // null.
        content_url = jsonObject.optString("content_url");
        id = jsonObject.optString("id");
        title = jsonObject.optString("title");
        content = jsonObject.optString("content");
        time = jsonObject.optString("time");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // The three state columns are left out, so a round trip through JSON drops is_read,
        // read_time and last_time.
        jsonObject.put("content_url", content_url);
        jsonObject.put("id", id);
        jsonObject.put("title", title);
        jsonObject.put("content", content);
        jsonObject.put("time", time);
        return jsonObject;
    }

}
