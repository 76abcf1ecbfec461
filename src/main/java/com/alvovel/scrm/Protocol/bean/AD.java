/*
 * Holds one advertisement's click type, image url, click url and timeout. fromJson fills these
 * fields from a reply's JSON and toJson writes them back under the same keys, while the @Column
 * names map each field to a column of the AD table.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AD")
public class AD extends DataBaseModel {

	@Column(name = "click_type")
	public String click_type;
	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}

		// A missing key becomes an empty string rather than null, because optString is used.
		click_type = json.optString("click_type");

		image_url = json.optString("image_url");

		click_url = json.optString("click_url");

		timeout = json.optString("timeout");

	}

	/**
	 * Any field that is still null is left out of the output, since JSONObject.put removes the key
	 * for a null value.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = null;

		json.put("click_type", click_type);

		json.put("image_url", image_url);

		json.put("click_url", click_url);

		json.put("timeout", timeout);

		return json;

	}

	@Column(name = "image_url")
	public String image_url;
	@Column(name = "click_url")
	public String click_url;
	@Column(name = "timeout")
	public String timeout;
}
