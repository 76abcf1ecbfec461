/*
 * A CheckNotifier subclass that builds the dialog shown when an update is found. Its title carries
 * the version name, its message is the update content, and it cannot be cancelled. The update
 * button calls sendDownloadRequest. The cancel button, which calls sendUserCancel, is added only
 * when the update is not forced.
 */
package com.alvovel.scrm.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.base.CheckNotifier;

/**
 * The "new version" dialog: the release note, "更新" downloads it, "取消" closes.
 */
public class MyCheckNotifier extends CheckNotifier {
    @Override
    public Dialog create(Activity activity) {
        // setCancelable(false) stops the back key and taps outside from closing the dialog, so
        // only the buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 V" + update.getVersionName())
                .setMessage(update.getUpdateContent())
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDownloadRequest();
                    }
                });
        // A forced update gets no negative button, so the user's only way out of the dialog is the
        // download.
        if (!update.isForced()) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendUserCancel();
                }
            });
        }
        return builder.create();
    }
}
