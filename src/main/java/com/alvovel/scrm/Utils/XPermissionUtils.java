package com.alvovel.scrm.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the answer to a listener. The activity passes its
 * onRequestPermissionsResult on to onRequestPermissionsResult here.
 */
public class XPermissionUtils {
    private static int mRequestCode = -1;
    private static OnPermissionListener mListener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        /**
         * alwaysDenied: at least one of them was refused for good ("don't ask again"), so only
         * the settings page can grant it.
         */
        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        String[] denied = PermissionUtils.deniedPermissions(activity, permissions);
        if (denied.length == 0) {
            mListener = null;
            listener.onPermissionGranted();
            return;
        }
        mRequestCode = requestCode;
        mListener = listener;
        ActivityCompat.requestPermissions(activity, denied, requestCode);
    }

    /**
     * Asks again for permissions refused before; the answer goes to the last listener.
     */
    public static void requestPermissionsAgain(Activity activity, String[] permissions, int requestCode) {
        mRequestCode = requestCode;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (mListener == null || requestCode != mRequestCode || permissions.length == 0) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        boolean alwaysDenied = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // interned, so the names compare == with the Manifest.permission constants
                denied.add(permissions[i].intern());
                alwaysDenied |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        OnPermissionListener listener = mListener;
        if (denied.isEmpty()) {
            mListener = null;
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied.toArray(new String[denied.size()]), alwaysDenied);
        }
    }
}
