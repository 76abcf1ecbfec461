package com.ZalteZa.model;

/**
 * Where the server is. The address is the setting "scrm.server" (a system property), the base url
 * of the server ending with "/"; the API answers at its "api" path.
 */
public class BeeQuery {
    public static final int ENVIROMENT_PRODUCTION = 1;
    public static final int ENVIROMENT_DEVELOPMENT = 2;

    public static int environment() {
        return Integer.getInteger("scrm.environment", ENVIROMENT_PRODUCTION);
    }

    public static String hostUrl() {
        return System.getProperty("scrm.server", "");
    }

    public static String serviceUrl() {
        return hostUrl() + "api";
    }
}
