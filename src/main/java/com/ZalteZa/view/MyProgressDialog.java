package com.ZalteZa.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a request is under way.
 */
public class MyProgressDialog extends ProgressDialog {
    public MyProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCanceledOnTouchOutside(false);
    }
}
