/*
 * A lazily created singleton that keeps the application context of its first caller; contexts
 * passed later are ignored. shortToast shows text with LENGTH_SHORT.
 */
package com.alvovel.scrm.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {
    private static ToastUtil instance;
    private final Context mContext;

    private ToastUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil(context);
        }
        return instance;
    }

    public void shortToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
