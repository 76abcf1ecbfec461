// Stand-in for the Kernal plate recognition service: only the settings the app writes.
package com.kernal.plateid;

public class RecogService {
    public static boolean recogModel;
    public static boolean initializeType;
}
