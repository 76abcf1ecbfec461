package com.alvovel.scrm.Utils;

import android.app.Activity;

/**
 * Checks runtime permissions before an action.
 */
public class TcPermissionUtils {
    public static final int REQUEST_CODE = 100;

    /**
     * True when all the permissions are granted. Otherwise asks for the missing ones (request code
     * REQUEST_CODE) and returns false; the user repeats the action after granting them.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions) {
        if (PermissionUtils.deniedPermissions(activity, permissions).length == 0) {
            return true;
        }
        PermissionUtils.showDialogForPermission(activity, REQUEST_CODE, permissions);
        return false;
    }
}
