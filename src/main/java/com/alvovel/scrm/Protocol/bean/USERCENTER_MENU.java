/*
 * One entry of the user-center menu, converted to and from JSON with the same six keys. The group
 * value uses the "group" key in JSON but the "group_column" column in the table. isTop is neither
 * parsed nor written.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "USERCENTER_MENU")
public class USERCENTER_MENU extends DataBaseModel {

    @Column(name = "sortno")
    public int sortno;
    @Column(name = "code")
    public String code;
    @Column(name = "img_url")
    public String img_url;
    @Column(name = "title")
    public String title;
    @Column(name = "url")
    public String url;
    /**
     * The column name differs from the field name and the JSON key, so queries must use
     * "group_column".
     */
    @Column(name = "group_column")
    public int group;
    /**
     * 1 for the first entry of a group; set by the profile screen, not part of the JSON.
     */
    public int isTop;

    public USERCENTER_MENU() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        // optInt gives 0 for a missing or non-numeric value, so an absent sortno or group reads as
        // 0.
        sortno = jsonObject.optInt("sortno");
        code = jsonObject.optString("code");
        img_url = jsonObject.optString("img_url");
        title = jsonObject.optString("title");
        url = jsonObject.optString("url");
        group = jsonObject.optInt("group");
    }

    /**
     * isTop is not written, so a value set by the profile screen does not survive a round trip
     * through JSON.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sortno", sortno);
        jsonObject.put("code", code);
        jsonObject.put("img_url", img_url);
        jsonObject.put("title", title);
        jsonObject.put("url", url);
        jsonObject.put("group", group);
        return jsonObject;
    }

}
