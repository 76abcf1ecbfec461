// Working replacement of the update plugin's runner: check() fetches the configured url off the
// UI thread, parses it, and for a version newer than the installed one shows the check dialog;
// a download request fetches the file and hands it to the install notifier.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.lzh.framework.updatepluginlib.model.Update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class UpdateBuilder {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final UpdateConfig config = UpdateConfig.getConfig();

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Update update;
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(new URL(config.url).openStream(), body);
                    update = config.parser.parse(body.toString("UTF-8"));
                } catch (Exception e) {
                    // A failed fetch or parse is dropped without a word here, while the plugin
                    // reports it to its check callback.
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        found(update);
                    }
                });
            }
        }).start();
    }

    private void found(Update update) {
        Activity activity = config.top;
        if (update == null || update.getUpdateUrl() == null || activity == null
                || update.getVersionCode() <= installedVersion(activity)
                || !config.strategy.isShowUpdateDialog(update)) {
            return;
        }
        config.checkNotifier.setup(this, update);
        show(config.checkNotifier.create(activity));
    }

    private static int installedVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void download(final Update update) {
        final Activity activity = config.top;
        if (activity == null) {
            return;
        }
        // This dialog only shows the version name and no download progress, while the plugin's
        // download notifier reports progress.
        final ProgressDialog progress = config.strategy.isShowDownloadDialog() ? new ProgressDialog(activity) : null;
        if (progress != null) {
            progress.setMessage(update.getVersionName());
            progress.show();
        }
        final File file = new File(activity.getExternalCacheDir(), "update_" + update.getVersionCode() + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done;
                try {
                    copy(new URL(update.getUpdateUrl()).openStream(), new FileOutputStream(file));
                    done = true;
                } catch (IOException e) {
                    done = false;
                }
                final boolean downloaded = done;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (downloaded) {
                            config.installNotifier.setup(activity, update, file);
                            if (config.strategy.isAutoInstall()) {
                                config.installNotifier.sendToInstall();
                            } else {
                                show(config.installNotifier.create(activity));
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private static void show(Dialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }
}
