/*
 * Performs one blocking form POST. The fields go out URL-encoded as UTF-8, and any status other
 * than 200 fails with that status as the code. On 200 the Set-Cookie pairs are kept for
 * getResponseCookie, then the body is read as UTF-8 text. Every failure leaves as an
 * HttpRequestException whose code tells its kind, and the connection is disconnected whenever one
 * was opened.
 */
package com.qihoo360.accounts.api.http;

import com.qihoo360.accounts.api.util.HttpUrlConnectionUtils;
import com.qihoo360.accounts.api.util.URLEncodedUtils;
import com.qihoo360.accounts.config.uitls.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Sends an HttpPostRequest as a form-urlencoded POST and returns the reply's text, keeping the
 * cookies it set. Error codes as in HttpUploadFileRequest.
 */
public class StringHttpRequest {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final HttpPostRequest mRequest;
    /**
     * Starts as an empty map, so a caller that reads cookies after a request failed before the 200
     * check gets an empty map rather than null.
     */
    private Map<String, String> mResponseCookie = new HashMap<String, String>();

    public StringHttpRequest(HttpPostRequest request) {
        mRequest = request;
    }

    public String requestString() throws HttpRequestException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) mRequest.getUri().toURL().openConnection();
            // Allows 20 s to connect and 30 s for each read; a timeout on either raises
            // SocketTimeoutException, which becomes code 20104.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // Set before the request's own headers, so a header of the same name from the request
            // replaces it.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (Entry<String, String> header : mRequest.getHttpHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = conn.getOutputStream();
            // URLEncodedUtils leaves out null-valued fields, and a null field map gives an empty
            // body.
            out.write(URLEncodedUtils.format(mRequest.getPostParameters(), "UTF-8").getBytes(UTF_8));
            out.close();

            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Thrown before any cookies are stored or the body is read, so the code is the
                // HTTP status itself, for example 404.
                throw new HttpRequestException(responseCode, "server response exception");
            }
            mResponseCookie = HttpUrlConnectionUtils.getResponseCookie(conn);
            InputStream in;
            try {
                in = conn.getInputStream();
            } catch (IOException e) {
                throw new HttpRequestException(20102, "receive response data exception", e);
            }
            try {
                return IOUtils.toString(in, UTF_8);
            } finally {
                in.close();
            }
        } catch (HttpRequestException e) {
            // Rethrown unchanged, so a status code or 20102 is not turned into 20107 by the
            // catch-all below.
            throw e;
        } catch (ProtocolException e) {
            throw new HttpRequestException(20101, "client protocol exception", e);
        } catch (SocketTimeoutException e) {
            throw new HttpRequestException(20104, "socket timeout", e);
        } catch (Exception e) {
            throw new HttpRequestException(20107, "unknow exception", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public Map<String, String> getResponseCookie() {
        return mResponseCookie;
    }
}
