/*
 * Holds what StringHttpRequest sends: the target URI, the headers it sets in insertion order, and
 * the form fields it encodes as the body.
 */
package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form POST to send: its URI, headers (a null value is left out) and form fields.
 */
public class HttpPostRequest {
    private URI mUri;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private Map<String, String> mPostParameters;

    public void setUri(URI uri) {
        mUri = uri;
    }

    public URI getUri() {
        return mUri;
    }

    public void addHttpHeader(String name, String value) {
        // A null value drops the header instead of sending an empty one, so a helper whose
        // getCookie returns null sends no Cookie header at all.
        if (value != null) {
            mHeaders.put(name, value);
        }
    }

    public Map<String, String> getHttpHeaders() {
        return mHeaders;
    }

    public void setPostParameters(Map<String, String> parameters) {
        mPostParameters = parameters;
    }

    public Map<String, String> getPostParameters() {
        return mPostParameters;
    }
}
