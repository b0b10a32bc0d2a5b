package com.qihoo360.accounts.api.auth.p;

import java.util.Map;

/**
 * Extra fields that go with every request of the given RPC method.
 */
public interface IParamsExtension {
    /**
     * A null return adds nothing; returned entries may replace method, from or lang.
     */
    Map<String, String> getExtensions(String method);
}
