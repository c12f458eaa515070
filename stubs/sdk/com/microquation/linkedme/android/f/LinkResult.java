// Stand-in for the LinkedME deep-link SDK: the error of a link lookup.
package com.microquation.linkedme.android.f;

public class LinkResult {
    private final int code;
    private final String message;

    public LinkResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
