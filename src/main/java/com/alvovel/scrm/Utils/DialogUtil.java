package com.alvovel.scrm.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alvovel.scrm.R;

/**
 * Dialogs shared by the screens.
 */
public class DialogUtil {

    /**
     * Asks the user to turn on the named permissions in the app's settings page.
     */
    public static void showPermissionManagerDialog(final Context context, String permissionName) {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("请在 设置-应用管理-" + context.getString(R.string.app_name) + "-权限管理 (将" + permissionName + "权限打开)")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PermissionPageUtils(context).jumpPermissionPage();
                    }
                }).show();
    }
}
