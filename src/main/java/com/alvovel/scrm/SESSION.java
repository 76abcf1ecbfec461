package com.alvovel.scrm;

/**
 * The signed-in user's id and token, sent with every request.
 */
public class SESSION {
    private static SESSION instance;

    public String uid = "";
    public String token = "";

    public static SESSION getInstance() {
        if (instance == null) {
            instance = new SESSION();
        }
        return instance;
    }
}
