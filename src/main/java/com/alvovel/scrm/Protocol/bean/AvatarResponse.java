/*
 * Reads only msg, no and error from an avatar reply and ignores any other keys. UserModel forwards
 * the raw JSON when error is OK.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "AvatarResponse")
public class AvatarResponse extends DataBaseModel {

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}

		msg = json.optString("msg");

		no = json.optString("no");

		// A reply without error parses as 0, which UserModel treats as OK.
		error = json.optInt("error");

	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = null;

		json.put("msg", msg);

		json.put("no", no);

		json.put("error", error);

		return json;

	}

	@Column(name = "msg")
	public String msg;
	@Column(name = "no")
	public String no;
	@Column(name = "error")
	public int error;
}
