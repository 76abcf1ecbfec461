/*
 * Version details from an update check: a whole version number, a download URL and release notes,
 * read from and written to JSON with the same three keys.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "VERSION")
public class VERSION extends DataBaseModel {

    @Column(name = "version")
    public int version;
    @Column(name = "download_url")
    public String download_url;
    @Column(name = "release_note")
    public String release_note;

    public VERSION() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        // A missing version reads as 0, and missing strings read as empty strings.
        version = jsonObject.optInt("version");
        download_url = jsonObject.optString("download_url");
        release_note = jsonObject.optString("release_note");
    }

    /**
     * On an instance never parsed, the null strings drop out of the output, because JSONObject.put
     * with a null value removes the key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", version);
        jsonObject.put("download_url", download_url);
        jsonObject.put("release_note", release_note);
        return jsonObject;
    }

}
