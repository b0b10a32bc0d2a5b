/*
 * STAND-IN for the WeChat/QQ/Weibo sign-in SDK: a failed authorisation. Type 30000 is the
 * device's environment (for example code 35003: WeChat is not installed).
 */
package com.qihoo.socialize;

public class SocializeException extends Exception {
    private final int mErrorType;
    private final int mErrorCode;

    public SocializeException(int errorType, int errorCode, String message) {
        super(message);
        mErrorType = errorType;
        mErrorCode = errorCode;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
