/*
 * One home-screen menu entry: scalar fields mapped to table columns plus a nested "h5" list.
 * fromJson reads them from a JSON object and toJson writes the same keys back.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "HOME_MENU")
public class HOME_MENU extends DataBaseModel {

    @Column(name = "sortno")
    public String sortno;
    @Column(name = "code")
    public String code;
    @Column(name = "img_url")
    public String img_url;
    @Column(name = "title")
    public String title;
    public ArrayList<H5> h5 = new ArrayList<H5>();
    @Column(name = "url")
    public String url;
    /**
     * The column is named group_column while the JSON key is "group"; GROUP is an SQL keyword.
     */
    @Column(name = "group_column")
    public int group;
    @Column(name = "badge")
    public int badge;

    @Column(name = "logo")
    public String logo;

    public HOME_MENU() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        // optString gives "" for a missing key and optInt gives 0, so absent fields end up empty
        // or zero rather than null.
        sortno = jsonObject.optString("sortno");
        code = jsonObject.optString("code");
        img_url = jsonObject.optString("img_url");
        title = jsonObject.optString("title");
        logo = jsonObject.optString("logo");

        JSONArray h5Array = jsonObject.optJSONArray("h5");
        if (h5Array != null) {
            for (int i = 0; i < h5Array.length(); i++) {
                JSONObject h5Object = h5Array.getJSONObject(i);
                H5 h5 = new H5();
                h5.fromJson(h5Object);
                // Entries are appended, so repeated fromJson calls on one object accumulate h5
                // entries.
                this.h5.add(h5);
            }
        }
        url = jsonObject.optString("url");
        group = jsonObject.optInt("group");
        badge = jsonObject.optInt("badge");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray h5Array = new JSONArray();
        // JSONObject.put with a null value removes the key, so string fields that are still null
        // are left out of the output instead of being written as null.
        jsonObject.put("sortno", sortno);
        jsonObject.put("code", code);
        jsonObject.put("img_url", img_url);
        jsonObject.put("logo", logo);
        jsonObject.put("title", title);
        for (int i = 0; i < h5.size(); i++) {
            h5Array.put(h5.get(i).toJson());
        }
        jsonObject.put("h5", h5Array);
        jsonObject.put("url", url);
        jsonObject.put("group", group);
        jsonObject.put("badge", badge);
        return jsonObject;
    }

}
