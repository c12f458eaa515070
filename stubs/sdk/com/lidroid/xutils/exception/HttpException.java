// Stand-in for xUtils 2 (com.lidroid.xutils): the exception handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;
    private int exceptionCode;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    /** The HTTP status code that failed the request, or 0 when it failed before an answer came. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
