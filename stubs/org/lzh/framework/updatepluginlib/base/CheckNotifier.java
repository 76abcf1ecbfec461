// Working replacement of the update plugin's "new version found" notifier base: create() makes
// the dialog; the dialog answers with sendDownloadRequest() or sendUserCancel().
package org.lzh.framework.updatepluginlib.base;

import android.app.Activity;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.Update;

public abstract class CheckNotifier {
    protected Update update;
    protected UpdateBuilder builder;

    public final void setup(UpdateBuilder builder, Update update) {
        this.builder = builder;
        this.update = update;
    }

    public abstract Dialog create(Activity activity);

    public final void sendDownloadRequest() {
        builder.download(update);
    }

    public final void sendUserCancel() {
    }
}
