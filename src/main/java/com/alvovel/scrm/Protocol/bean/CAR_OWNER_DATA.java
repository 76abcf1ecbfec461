/*
 * Wraps the data object of a car owner reply: an add_url and a list of CAR_OWNER entries. fromJson
 * turns each element of the car_owners array into a CAR_OWNER, and toJson writes the list back as
 * an array.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CAR_OWNER_DATA")
public class CAR_OWNER_DATA extends DataBaseModel {

	@Column(name = "add_url")
	public String add_url;
	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}

		add_url = json.optString("add_url");

		// A missing array leaves the list as it is. Because the loop appends, calling fromJson
		// twice on one instance doubles the entries.
		JSONArray car_owners = json.optJSONArray("car_owners");
		if (car_owners != null) {
			for (int i = 0; i < car_owners.length(); i++) {
				// getJSONObject throws JSONException when an element is not an object, which ends
				// the parse and keeps the entries read so far.
				JSONObject car_ownersItem = car_owners.getJSONObject(i);
				CAR_OWNER car_ownersItemObject = new CAR_OWNER();
				car_ownersItemObject.fromJson(car_ownersItem);
				this.car_owners.add(car_ownersItemObject);
			}
		}

	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = null;

		json.put("add_url", add_url);

		// The array is written even when the list is empty, which gives "car_owners": [] in the
		// output.
		jsonArray = new JSONArray();
		for (int i = 0; i < this.car_owners.size(); i++) {
			JSONObject car_ownersItemObject = this.car_owners.get(i)
					.toJson();
			jsonArray.put(car_ownersItemObject);
		}
		json.put("car_owners", jsonArray);

		return json;

	}

	/**
	 * Created with the object so that fromJson can append and the toJson loop needs no null check.
	 */
	public ArrayList<CAR_OWNER> car_owners = new ArrayList<CAR_OWNER>();
}
