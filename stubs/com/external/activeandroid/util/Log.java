// Working replacement of the ORM's log helper: hands on to android.util.Log.
package com.external.activeandroid.util;

public final class Log {
    private Log() {
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String msg) {
        return android.util.Log.e("ActiveAndroid", msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }
}
