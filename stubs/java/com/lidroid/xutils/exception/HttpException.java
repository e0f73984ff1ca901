// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (the library is served by no registry).
// Own code, written from the SDK's callers: they read getExceptionCode() in onFailure.
package com.lidroid.xutils.exception;

/**
 * A failed request: {@code exceptionCode} is the HTTP status of the reply, or 0 when no reply
 * arrived (connection refused, timeout, I/O error).
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
