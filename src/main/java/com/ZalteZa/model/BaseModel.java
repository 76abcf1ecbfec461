/*
 * Sends form POSTs to the service url on a shared thread pool and hands the parsed JSON reply back
 * on the main thread to the request's BeeCallback. send adds the session's uid and token to every
 * request. It records the url tag as in flight until the reply is handled, and it switches to
 * multipart encoding when any parameter is a File. OnMessageResponse forwards a reply to the
 * registered BusinessResponse listeners. The two callback methods turn a missing body or a server
 * message into a toast.
 */
package com.ZalteZa.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;

import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.SESSION;
import com.external.androidquery.callback.AjaxStatus;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models: sends a request as an HTTP POST to the service url off the UI thread and
 * answers on the UI thread; hands replies to the registered listeners.
 */
public class BaseModel implements BusinessResponse {
    /**
     * Shared by every model. A cached pool makes threads as needed, so concurrent requests do not
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Reply handling is posted to the main looper so that callbacks and dialogs can touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected Context mContext;
    protected Activity mActivity;
    /**
     * Listeners are kept in registration order. addResponseListener skips duplicates, so each
     * listener is called once per reply.
     */
    private final ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();
    /**
     * Holds the url tags of requests that have been sent but not yet answered. A tag sent twice at
     * once is stored only once, so the first reply removes it.
     */
    private final Set<String> sending = new HashSet<String>();

    public BaseModel(Context context) {
        mContext = context;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void addResponseListener(BusinessResponse listener) {
        if (!businessResponseArrayList.contains(listener)) {
            businessResponseArrayList.add(listener);
        }
    }

    public void removeResponseListener(BusinessResponse listener) {
        businessResponseArrayList.remove(listener);
    }

    /** Removes every listener. */
    public void removeResponseListener() {
        businessResponseArrayList.clear();
    }

    /** Hands the reply to every listener. */
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Iterates over a copy, so a listener may add or remove listeners during the call without
        // a ConcurrentModificationException.
        for (BusinessResponse listener : new ArrayList<BusinessResponse>(businessResponseArrayList)) {
            listener.OnMessageResponse(url, jo, status);
        }
    }

    /** Runs first on every reply; a reply without a body tells the user the network failed. */
    public void callback(BeeCallback<?> cb, String url, JSONObject jo, AjaxStatus status) {
        // jo is null when connecting, reading or JSON parsing failed in send, so only that case is
        // toasted here.
        if (jo == null) {
            toast("网络错误，请稍候重试");
        }
    }

    /** A server error: its message is shown. */
    public void callback(String url, int error, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            toast(msg);
        }
    }

    /** Whether a request whose url is the tag (with or without more query) is still under way. */
    public boolean isSendingMessage(String tag) {
        for (String url : sending) {
            // The tag matches either exactly or as a prefix followed by more query. With tag
            // "?a=1", a sent "?a=1&b=2" counts but "?a=10" does not.
            if (url.equals(tag) || url.startsWith(tag + "&")) {
                return true;
            }
        }
        return false;
    }

    public void ajax(BeeCallback<JSONObject> cb) {
        send(cb, null);
    }

    /** Sends the request with a progress dialog showing the message. */
    public void ajaxProgress(BeeCallback<JSONObject> cb, String msg) {
        MyProgressDialog dialog = null;
        // The dialog is created only for an activity that is not finishing. Otherwise the request
        // goes out with no dialog, and send skips the dismiss.
        if (mActivity != null && !mActivity.isFinishing()) {
            dialog = new MyProgressDialog(mActivity, msg);
            dialog.show();
        }
        send(cb, dialog);
    }

    private void toast(String text) {
        // The activity is used when one is set; otherwise the constructor's context is used.
        Context context = mActivity != null ? mActivity : mContext;
        ToastView toast = new ToastView(context, text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void send(final BeeCallback<JSONObject> cb, final MyProgressDialog dialog) {
        // The callback's url is a query appended to the service url. It is also the key in the
        // in-flight set.
        final String tag = cb.getUrl();
        final String url = BeeQuery.serviceUrl() + tag;
        final Map<String, Object> params = new HashMap<String, Object>();
        if (cb.getParams() != null) {
            // The caller's map is copied so that adding uid and token never changes it. These two
            // keys overwrite any caller keys of the same name.
            params.putAll(cb.getParams());
        }
        params.put("uid", SESSION.getInstance().uid);
        params.put("token", SESSION.getInstance().token);
        // The tag is marked before the work is queued, so isSendingMessage is already true when
        // send returns.
        sending.add(tag);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = null;
                AjaxStatus status;
                try {
                    HttpURLConnection connection = post(url, params);
                    int code = connection.getResponseCode();
                    // For codes of 400 and above the body is on the error stream. It is still
                    // parsed, so a JSON error reply reaches the callback together with its code.
                    String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    status = new AjaxStatus(code, connection.getResponseMessage());
                    jo = new JSONObject(body);
                } catch (IOException e) {
                    // Connect, timeout and read failures leave jo null with a network-error
                    // status.
                    status = new AjaxStatus(AjaxStatus.NETWORK_ERROR, e.toString());
                } catch (JSONException e) {
                    // A body that is not a JSON object also leaves jo null, here with a
                    // transform-error status.
                    status = new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, e.toString());
                }
                final JSONObject reply = jo;
                final AjaxStatus replyStatus = status;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is cleared before the callback runs, so a callback that checks
                        // isSendingMessage or resends the same url sees the request as finished.
                        sending.remove(tag);
                        // The dialog may already be gone, for example if the user dismissed it.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        cb.callback(url, reply, replyStatus);
                    }
                });
            }
        });
    }

    private static HttpURLConnection post(String url, Map<String, Object> params) throws IOException {
        // Only spaces in the url are escaped. The connect timeout is 15 s and the read timeout is
        // 30 s.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        boolean multipart = false;
        // A single File value anywhere switches the whole request to multipart/form-data.
        // Otherwise the form is url-encoded.
        for (Object value : params.values()) {
            multipart |= value instanceof File;
        }
        // The body is built in memory, file contents included, and written only after Content-Type
        // is set. Request headers must be set before getOutputStream opens the connection.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (multipart) {
            // A random UUID serves as the boundary, which makes a clash with file bytes unlikely.
            String boundary = UUID.randomUUID().toString();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(body);
            for (Map.Entry<String, Object> param : params.entrySet()) {
                out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                Object value = param.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    out.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    copy(new FileInputStream(file), out);
                } else {
                    out.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                            + (value == null ? "" : value)).getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                Object value = param.getValue();
                // Keys and values are UTF-8 percent-encoded. Non-String values go through
                // String.valueOf, so the Integer 10 is sent as "10".
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
            body.write(form.toString().getBytes("UTF-8"));
        }
        OutputStream out = connection.getOutputStream();
        body.writeTo(out);
        out.close();
        // The request has been sent but the response not yet read. The caller reads the code and
        // the body.
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies until read returns no bytes. The input stream is closed, but the output is left
        // open so the caller can keep writing to it.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
    }
}
