/*
 * One managed store, an integer id and a name, with JSON conversion and a toString for readable
 * output.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MANAGE_STORE")
public class MANAGE_STORE extends DataBaseModel {

    @Column(name = "manage_store_id")
    public int manage_store_id;
    @Column(name = "manage_store_name")
    public String manage_store_name;

    public MANAGE_STORE() {
    }

    @Override
    public String toString() {
        // For example, id 12 and name "North" print as MANAGE_STORE{manage_store_id=12,
        // manage_store_name='North'}. A null name prints as 'null'.
        return "MANAGE_STORE{" +
                "manage_store_id=" + manage_store_id +
                ", manage_store_name='" + manage_store_name + '\'' +
                '}';
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        // A missing or non-numeric id becomes 0 through optInt, so an id of 0 can't be told apart
        // from an absent id.
        manage_store_id = jsonObject.optInt("manage_store_id");
        manage_store_name = jsonObject.optString("manage_store_name");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("manage_store_id", manage_store_id);
        jsonObject.put("manage_store_name", manage_store_name);
        return jsonObject;
    }

}
