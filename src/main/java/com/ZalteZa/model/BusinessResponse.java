/*
 * Receives each reply: the url, the parsed JSON body (possibly null) and the status.
 */
package com.ZalteZa.model;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public interface BusinessResponse {
    void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
