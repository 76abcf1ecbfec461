/*
 * The Application subclass, which publishes itself as a static instance in onCreate and starts the
 * ActiveAndroid database. It also answers questions about the active network and the installed
 * package. getInstance returns null until onCreate has run.
 */
package com.ZalteZa;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.external.activeandroid.ActiveAndroid;

/**
 * Application base: the shared instance, the network state, the installed version and the
 * database of the tables.
 */
public class ZalteZaApp extends Application {
    private static ZalteZaApp instance;

    public static ZalteZaApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
    }

    /**
     * 0 when offline, otherwise the type of the active network plus 1 (1 mobile, 2 wifi ...).
     */
    public int getNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // ConnectivityManager types start at 0 for mobile, so adding 1 keeps 0 free for offline.
        // For example, wifi (type 1) returns 2.
        return info.getType() + 1;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty name instead of an exception. getVersionCode
            // likewise gives 0.
            return "";
        }
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
