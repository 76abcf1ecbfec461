/*
 * Carries an avatar upload request's no, ver, head_img and token fields. head_img is read and
 * written as a string here, while UserModel's avatar call sends a File under that key.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AvatarRequest")
public class AvatarRequest extends DataBaseModel {

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		// A null json leaves all fields as they were; missing keys become empty strings.
		if (json == null) {
			return;
		}

		no = json.optString("no");

		ver = json.optString("ver");

		head_img = json.optString("head_img");

		token = json.optString("token");

	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = null;

		json.put("no", no);

		json.put("ver", ver);

		json.put("head_img", head_img);

		json.put("token", token);

		return json;

	}

	@Column(name = "no")
	public String no;
	@Column(name = "ver")
	public String ver;
	@Column(name = "head_img")
	public String head_img;
	@Column(name = "token")
	public String token;
}
