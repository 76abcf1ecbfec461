/*
 * Carries the no, ver, cpai and token fields of a car owner request. fromJson and toJson map each
 * field to the JSON key of the same name, and the @Column names map them to the CarOwnerRequest
 * table.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CarOwnerRequest")
public class CarOwnerRequest extends DataBaseModel {

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		// A null json returns early and keeps the prior values; missing keys become empty strings.
		if (json == null) {
			return;
		}

		no = json.optString("no");

		ver = json.optString("ver");

		cpai = json.optString("cpai");

		token = json.optString("token");

	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = null;

		json.put("no", no);

		json.put("ver", ver);

		json.put("cpai", cpai);

		json.put("token", token);

		return json;

	}

	@Column(name = "no")
	public String no;
	@Column(name = "ver")
	public String ver;
	@Column(name = "cpai")
	public String cpai;
	@Column(name = "token")
	public String token;
}
