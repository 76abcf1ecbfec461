/*
 * Parses a car owner reply: msg, no and error at the top level, and the data object into a nested
 * CAR_OWNER_DATA that holds the owner list.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CarOwnerResponse")
public class CarOwnerResponse extends DataBaseModel {

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}

		msg = json.optString("msg");

		no = json.optString("no");

		// A new CAR_OWNER_DATA replaces data on every parse, even without a data key; in that case
		// its list stays empty and add_url stays null.
		CAR_OWNER_DATA data = new CAR_OWNER_DATA();
		data.fromJson(json.optJSONObject("data"));
		this.data = data;

		// A missing error reads as 0, equal to OK's value.
		error = json.optInt("error");

	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = null;

		json.put("msg", msg);

		json.put("no", no);

		if (data != null) {
			json.put("data", data.toJson());
		}

		json.put("error", error);

		return json;

	}

	@Column(name = "msg")
	public String msg;
	@Column(name = "no")
	public String no;
	@Column(name = "data")
	public CAR_OWNER_DATA data;
	@Column(name = "error")
	public int error;
}
