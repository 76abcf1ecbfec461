/*
 * Wraps one short Toast, built in the constructor. setGravity and show both act on that same
 * Toast, so gravity has to be set before show.
 */
package com.ZalteZa.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast with the given text.
 */
public class ToastView {
    private final Toast toast;

    public ToastView(Context context, String text) {
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
