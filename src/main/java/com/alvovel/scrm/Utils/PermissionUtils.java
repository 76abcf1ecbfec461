package com.alvovel.scrm.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers.
 */
public class PermissionUtils {

    /**
     * The given permissions that are not granted yet.
     */
    static String[] deniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[denied.size()]);
    }

    /**
     * Shows the system dialog asking for those of the permissions that are not granted yet; the
     * answer comes to the activity's onRequestPermissionsResult with requestCode.
     */
    public static void showDialogForPermission(Activity activity, int requestCode, String[] permissions) {
        String[] denied = deniedPermissions(activity, permissions);
        if (denied.length > 0) {
            ActivityCompat.requestPermissions(activity, denied, requestCode);
        }
    }
}
