/*
 * Describes one car owner entry with detail url, name, logo, tel and cpai, parsed from and written
 * to JSON under identical keys. CAR_OWNER_DATA builds one of these for each element of its
 * car_owners array.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CAR_OWNER")
public class CAR_OWNER extends DataBaseModel {

	@Column(name = "detail_url")
	public String detail_url;
	@Column(name = "name")
	public String name;
	@Column(name = "logo")
	public String logo;
	@Column(name = "tel")
	public String tel;
	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}

		detail_url = json.optString("detail_url");

		name = json.optString("name");

		logo = json.optString("logo");

		tel = json.optString("tel");

		// cpai is declared at the end of the class but is parsed and written like the other
		// fields.
		cpai = json.optString("cpai");

	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = null;

		json.put("detail_url", detail_url);

		json.put("name", name);

		json.put("logo", logo);

		json.put("tel", tel);

		json.put("cpai", cpai);

		return json;

	}

	@Column(name = "cpai")
	public String cpai;
}
