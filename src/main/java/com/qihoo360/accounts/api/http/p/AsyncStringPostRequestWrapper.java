/*
 * Runs one request per execute call on a shared thread pool. The request step builds an
 * HttpPostRequest from the helper (URI, Cookie header, extra headers, encrypted fields), sends it
 * through StringHttpRequest, stores the reply's cookies and decrypts the body. The outcome is
 * posted to the main looper, where a subclass gets dataArrival with the decrypted text or
 * exceptionCaught with the failure. The cookies are stored on the worker before that post, so
 * getResponseCookie already holds them inside dataArrival.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.StringHttpRequest;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a helper's signed POST off the main thread and hands the decrypted reply, or the
 * failure, back on the main thread.
 */
public abstract class AsyncStringPostRequestWrapper {
    /**
     * Shared by every instance; a cached pool starts a new thread when none is idle, so concurrent
     * requests do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected final Context mContext;
    private final IHttpPostHelper mHelper;
    private final Map<String, String> mHeaders;
    /**
     * Bound to the main looper whatever thread built the object, so both callbacks always run on
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Map<String, String> mResponseCookie = new HashMap<String, String>();

    public AsyncStringPostRequestWrapper(Context context, IHttpPostHelper helper) {
        this(context, helper, null);
    }

    /**
     * @param headers extra HTTP headers, or null
     */
    public AsyncStringPostRequestWrapper(Context context, IHttpPostHelper helper, Map<String, String> headers) {
        mContext = context;
        mHelper = helper;
        mHeaders = headers;
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String data = request();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dataArrival(data);
                        }
                    });
                } catch (final Exception e) {
                    // Catches any exception, runtime ones included, so a failure reaches
                    // exceptionCaught instead of ending on the worker thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exceptionCaught(e);
                        }
                    });
                }
            }
        });
    }

    private String request() throws HttpRequestException {
        URI uri = mHelper.getUri();
        // A helper with no URI fails like a transport error with code 20107, without touching the
        // network.
        if (uri == null) {
            throw new HttpRequestException(20107, "no server address");
        }
        HttpPostRequest request = new HttpPostRequest();
        request.setUri(uri);
        request.addHttpHeader("Cookie", mHelper.getCookie());
        if (mHeaders != null) {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                request.addHttpHeader(header.getKey(), header.getValue());
            }
        }
        request.setPostParameters(mHelper.getCryptedParams());
        StringHttpRequest http = new StringHttpRequest(request);
        String body = http.requestString();
        // Stored before decryption, so the cookies are kept even when deCryptResult returns null.
        mResponseCookie = http.getResponseCookie();
        return mHelper.deCryptResult(body);
    }

    /**
     * The cookies the reply set (name to value), read in dataArrival.
     */
    protected Map<String, String> getResponseCookie() {
        return mResponseCookie;
    }

    /**
     * @param data the decrypted reply, or null when it could not be decrypted
     */
    protected abstract void dataArrival(String data);

    /**
     * Does nothing by default, so a subclass that does not override it never hears of failures.
     */
    public void exceptionCaught(Exception e) {
    }
}
