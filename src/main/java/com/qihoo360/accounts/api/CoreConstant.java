package com.qihoo360.accounts.api;

/**
 * Constants shared by the account API.
 */
public class CoreConstant {
    /**
     * How QucRpc hands a reply's data part on: as the parsed JSON object, or as its text (for
     * data that is not an object, such as an array).
     */
    public enum ResponseDataType {
        RESPONSE_JSONOBJECT, RESPONSE_STRING
    }
}
