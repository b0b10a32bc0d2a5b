package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.Map;

/**
 * What a signed POST needs: where it goes, its encrypted form fields, its Cookie header, the RPC
 * method it calls, and how to decrypt the reply.
 */
public interface IHttpPostHelper {
    /**
     * Null makes the request fail with 20107.
     */
    URI getUri();

    Map<String, String> getCryptedParams();

    /**
     * Null when the reply cannot be read.
     */
    String deCryptResult(String res);

    /**
     * Null means no Cookie header is sent.
     */
    String getCookie();

    String getMethod();
}
