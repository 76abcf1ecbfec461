// Working replacement of the ORM's JSON bean base: a Model that is filled from and written to JSON.
package com.external.activeandroid;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataBaseModel extends Model {
    public abstract void fromJson(JSONObject jsonObject) throws JSONException;
}
