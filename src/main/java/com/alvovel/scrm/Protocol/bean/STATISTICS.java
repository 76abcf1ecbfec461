/*
 * One statistics tab: a name, a URL and a list of TAB_DATA title/value pairs, read from and
 * written to JSON. HOME_DATA holds a list of these.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "STATISTICS")
public class STATISTICS extends DataBaseModel {

    @Column(name = "tab_name")
    public String tab_name;
    public ArrayList<TAB_DATA> tab_data = new ArrayList<TAB_DATA>();
    @Column(name = "tab_url")
    public String tab_url;

    public STATISTICS() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        tab_name = jsonObject.optString("tab_name");
        JSONArray tab_dataArray = jsonObject.optJSONArray("tab_data");
        if (null != tab_dataArray) {
            for (int i = 0; i < tab_dataArray.length(); i++) {
                // getJSONObject throws JSONException when an element isn't an object, which ends
                // the parse with tab_url still unread.
                JSONObject tab_dataObject = tab_dataArray.getJSONObject(i);
                TAB_DATA tab_data = new TAB_DATA();
                tab_data.fromJson(tab_dataObject);
                this.tab_data.add(tab_data);
            }
        }
        tab_url = jsonObject.optString("tab_url");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray tab_dataArray = new JSONArray();
        jsonObject.put("tab_name", tab_name);
        for (int i = 0; i < tab_data.size(); i++) {
            tab_dataArray.put(tab_data.get(i).toJson());
        }
        // Always written, as an empty array when no pairs were parsed.
        jsonObject.put("tab_data", tab_dataArray);
        jsonObject.put("tab_url", tab_url);
        return jsonObject;
    }

}
