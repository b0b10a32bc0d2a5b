package com.qihoo360.accounts.api.http;

/**
 * A failed HTTP request. The code is the HTTP status, or 20101 protocol, 20102 read, 20104
 * timeout, 20107 any other failure.
 */
public class HttpRequestException extends Exception {
    /**
     * HTTP statuses have three digits, so they never collide with the 201xx codes.
     */
    private final int mErrorCode;

    public HttpRequestException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public HttpRequestException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
