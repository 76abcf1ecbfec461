/*
 * A single title/value pair, both kept as strings, used as the entries of a STATISTICS tab and
 * converted to and from JSON.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "TAB_DATA")
public class TAB_DATA extends DataBaseModel{

    @Column(name = "title")
    public String title;
    @Column(name = "value")
    public String value;

    public TAB_DATA(){}

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException{
        if(null == jsonObject){
            return;
        }
        // Missing keys become "", and a numeric value in the JSON arrives as its string form.
        title = jsonObject.optString("title");
        value = jsonObject.optString("value");
    }

    public JSONObject toJson()throws JSONException{
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("title", title);
        jsonObject.put("value", value);
        return jsonObject;
    }

}
