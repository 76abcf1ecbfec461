package com.ZalteZa.model;

import com.external.androidquery.callback.AjaxStatus;

import java.util.Map;

/**
 * One request: its url (a query such as "?no=10" appended to the service url), the reply type and
 * the POST parameters; callback receives the parsed reply, or null when there is none.
 */
public abstract class BeeCallback<T> {
    private String url;
    private Class<T> type;
    private Map<String, ?> params;

    public BeeCallback<T> url(String url) {
        this.url = url;
        return this;
    }

    public BeeCallback<T> type(Class<T> type) {
        this.type = type;
        return this;
    }

    public BeeCallback<T> params(Map<String, ?> params) {
        this.params = params;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Class<T> getType() {
        return type;
    }

    public Map<String, ?> getParams() {
        return params;
    }

    public abstract void callback(String url, T object, AjaxStatus status);
}
