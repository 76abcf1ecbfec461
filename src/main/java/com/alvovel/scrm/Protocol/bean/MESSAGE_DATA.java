/*
 * Holds a list of MESSAGE items read from a JSON object's "messages" array and written back under
 * the same key. fromJson turns each array element into a new MESSAGE, and toJson rebuilds the
 * array from the list in the same order.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MESSAGE_DATA")
public class MESSAGE_DATA extends DataBaseModel {

    public ArrayList<MESSAGE> messages = new ArrayList<MESSAGE>();

    public MESSAGE_DATA() {
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        // A null object returns without touching the list and without throwing.
        if (null == jsonObject) {
            return;
        }
        JSONArray messagesArray = jsonObject.optJSONArray("messages");
        if (null != messagesArray) {
            // Items are appended to whatever the list already holds, because the list is not
            // cleared first.
            for (int i = 0; i < messagesArray.length(); i++) {
                MESSAGE message = new MESSAGE();
                message.fromJson(messagesArray.getJSONObject(i));
                messages.add(message);
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray messagesArray = new JSONArray();
        for (int i = 0; i < messages.size(); i++) {
            messagesArray.put(messages.get(i).toJson());
        }
        // The key is always written, as an empty array when the list is empty.
        jsonObject.put("messages", messagesArray);
        return jsonObject;
    }

}
