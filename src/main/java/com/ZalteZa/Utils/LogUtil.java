/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.ZalteZa.Utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ZalteZa";

    public static void output(String msg) {
        Log.d(TAG, msg);
    }
}
