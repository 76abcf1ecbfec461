// Working replacement of the update plugin's "download finished" notifier base: create() makes
// the dialog when the strategy does not install at once; sendToInstall() hands the file to the
// system installer.
package org.lzh.framework.updatepluginlib.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import org.lzh.framework.updatepluginlib.model.Update;

import java.io.File;

public abstract class InstallNotifier {
    protected Update update;
    protected File file;
    protected Activity activity;

    public final void setup(Activity activity, Update update, File file) {
        this.activity = activity;
        this.update = update;
        this.file = file;
    }

    public abstract Dialog create(Activity activity);

    public final void sendToInstall() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
