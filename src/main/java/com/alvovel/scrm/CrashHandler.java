/*
 * A singleton uncaught-exception handler. init stores the application context and installs this
 * handler as the default, keeping the handler that was installed before. On a crash the stack
 * trace is written to a file, and the crash is then passed on to the kept handler.
 */
package com.alvovel.scrm;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught crash to files/crash/ and then hands it to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Calling init again does not store this handler as its own previous one, which would make
        // a crash call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            // The name carries the time to the second, so two crashes within the same second write
            // to the same file, and the later one replaces the earlier.
            String name = "crash-" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".log";
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e("CrashHandler", "crash not recorded", e);
        }
        // Without a previous handler the crash is recorded but not passed on.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
