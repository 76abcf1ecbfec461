package com.alvovel.scrm.push;

import android.content.Context;

/**
 * In-process broadcasts (receivers are called on the main thread), handed on to the support
 * library's LocalBroadcastManager.
 */
public class LocalBroadcastManager {

    public static android.support.v4.content.LocalBroadcastManager getInstance(Context context) {
        return android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }
}
