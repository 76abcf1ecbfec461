/*
 * An InstallNotifier subclass that builds the dialog shown after the download finishes. The
 * message shows the version name, and the install button calls sendToInstall.
 */
package com.alvovel.scrm.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.base.InstallNotifier;

/**
 * The "download finished" dialog: "安装" hands the file to the installer.
 */
public class MyInstallNotifier extends InstallNotifier {
    @Override
    public Dialog create(Activity activity) {
        // Unlike the check dialog, this one keeps the default cancelable setting. The null
        // listener on "取消" only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle("下载完成")
                .setMessage("新版本 V" + update.getVersionName() + " 已下载，是否安装？")
                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendToInstall();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
