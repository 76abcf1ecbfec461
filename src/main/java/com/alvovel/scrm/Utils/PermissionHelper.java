package com.alvovel.scrm.Utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;

import com.ZalteZa.ZalteZaApp;

/**
 * Tells whether the camera can be used: the CAMERA permission is granted, the device has a
 * back camera and it opens.
 */
public class PermissionHelper {

    public static boolean isCameraEnable() {
        if (ContextCompat.checkSelfPermission(ZalteZaApp.getInstance(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || Camera.getNumberOfCameras() == 0) {
            return false;
        }
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.getParameters();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
