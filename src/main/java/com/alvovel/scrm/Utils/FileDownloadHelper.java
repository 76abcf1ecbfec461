/*
 * Fetches a URL with HttpURLConnection and streams the response body, blocking the caller, into a
 * file of the given name under the app's private files directory. If the server answers with
 * anything but 200, the method returns without posting anything. If an I/O error occurs, it
 * deletes the file, so no partial picture is left behind.
 */
package com.alvovel.scrm.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.external.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture into the app's files folder. Call savePicture off the UI thread; once the
 * file is complete, a Message with what 2 and the file's path in obj is posted on the EventBus
 * from the UI thread.
 */
public class FileDownloadHelper {
    private final Context mContext;

    public FileDownloadHelper(Context context) {
        // Keeps the application context, so the helper holds no reference to the calling Activity.
        mContext = context.getApplicationContext();
    }

    public void savePicture(String fileName, String fileUrl) {
        // A file with the same name is overwritten, because FileOutputStream truncates it when
        // opened.
        final File file = new File(mContext.getFilesDir(), fileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // For any status other than 200 the file has not been opened yet, so an earlier file
            // of that name is left untouched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, and only n bytes are written because the last
                // chunk is usually shorter than 8192.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // This also removes an earlier file of the same name, since the stream may already
            // have truncated it.
            file.delete();
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Runs only after a complete download, and moves the EventBus post onto the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = file.getAbsolutePath();
                EventBus.getDefault().post(msg);
            }
        });
    }
}
