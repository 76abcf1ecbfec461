/*
 * Holds one banner's click type, image url, id, title and click url, mapped one to one between
 * JSON keys and fields by fromJson and toJson.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "BANNER")
public class BANNER extends DataBaseModel {

	@Column(name = "click_type")
	public String click_type;
	@Column(name = "image_url")
	public String image_url;
	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}

		click_type = json.optString("click_type");

		image_url = json.optString("image_url");

		// Like the other keys, a missing id becomes an empty string.
		id = json.optString("id");

		title = json.optString("title");

		click_url = json.optString("click_url");

	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = null;

		json.put("click_type", click_type);

		json.put("image_url", image_url);

		json.put("id", id);

		json.put("title", title);

		json.put("click_url", click_url);

		return json;

	}

	/**
	 * The JSON key "id" is stored in the column BANNER_id, so renaming either side means keeping
	 * fromJson, toJson and this annotation in step.
	 */
	@Column(name ="BANNER_id")
	public String id;
	@Column(name = "title")
	public String title;
	@Column(name = "click_url")
	public String click_url;
}
