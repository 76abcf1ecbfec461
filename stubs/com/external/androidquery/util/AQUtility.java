// Working replacement of the HTTP helper's utility: the debug switch.
package com.external.androidquery.util;

public class AQUtility {
    private static boolean debug;

    public static void setDebug(boolean debug) {
        AQUtility.debug = debug;
    }
}
