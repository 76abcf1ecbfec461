// Working replacement of the HTTP helper's request status: the HTTP code (or a negative error
// code when no reply came) and its message.
package com.external.androidquery.callback;

public class AjaxStatus {
    public static final int NETWORK_ERROR = -101;
    public static final int TRANSFORM_ERROR = -103;

    private final int code;
    private final String message;

    public AjaxStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
