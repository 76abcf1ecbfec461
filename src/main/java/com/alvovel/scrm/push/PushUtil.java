package com.alvovel.scrm.push;

public class PushUtil {

    /**
     * True for null, "" and text made only of blanks.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
