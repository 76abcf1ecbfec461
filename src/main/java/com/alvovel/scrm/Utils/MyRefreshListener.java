/*
 * A process-wide singleton holding a single Listener. setListener replaces any earlier listener.
 * onNotity calls toNotify on the caller's thread, or does nothing when the slot is empty.
 */
package com.alvovel.scrm.Utils;

/**
 * Lets a screen ask the home screen to reload its data.
 */
public class MyRefreshListener {
    private static final MyRefreshListener instance = new MyRefreshListener();
    private Listener mListener;

    public interface Listener {
        void toNotify();
    }

    public static MyRefreshListener getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void remove(Listener listener) {
        // Clears the slot only if it holds this listener, so a screen being removed cannot wipe
        // out a listener registered later.
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void onNotity() {
        if (mListener != null) {
            mListener.toNotify();
        }
    }
}
