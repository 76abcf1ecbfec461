/*
 * Holds one H5 page entry's url, type, layout and sort number, all kept as strings, and maps each
 * to the JSON key and column of the same name.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "H5")
public class H5 extends DataBaseModel {

	@Column(name = "h5_url")
	public String h5_url;
	@Column(name = "h5_type")
	public String h5_type;
	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}

		h5_url = json.optString("h5_url");

		h5_type = json.optString("h5_type");

		h5_layout = json.optString("h5_layout");

		// h5_sortno stays text, so compared as a string "10" orders before "9".
		h5_sortno = json.optString("h5_sortno");

	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = null;

		json.put("h5_url", h5_url);

		json.put("h5_type", h5_type);

		json.put("h5_layout", h5_layout);

		json.put("h5_sortno", h5_sortno);

		return json;

	}

	@Column(name = "h5_layout")
	public String h5_layout;
	@Column(name = "h5_sortno")
	public String h5_sortno;
}
