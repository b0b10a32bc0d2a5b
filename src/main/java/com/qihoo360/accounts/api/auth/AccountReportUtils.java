/*
 * Sends account log reports to the user-center report method on one background thread. report and
 * reportNetException both go through realReport, which queues a JobThread on the shared executor.
 * The job builds an RPC carrying the log type, the key and the report's JSON, posts it, and
 * decrypts the reply. NetReport turns a throwable's message chain and the request parameters into
 * that JSON.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.StringHttpRequest;
import com.qihoo360.accounts.api.http.m.Result;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录Log的工具类
 */
public class AccountReportUtils {
    public static final String REPORT_URL = "report.passport.example";
    public static final String REPORT_LOG = "UserIntf.reportLog";

    /**
     * Shared by every report: its single thread runs the queued jobs one at a time, in the order
     * they were submitted, off the caller's thread.
     */
    private static ExecutorService mService = Executors.newSingleThreadExecutor();

    public static void report(Context c, String key, AccountReport info) {
        // SSO reports are tagged with log type "sso", while network failures use "net".
        realReport(c, "sso", key, info);
    }

    private static void realReport(Context c, String type, String key, AccountReport info) {
        mService.execute(new JobThread(c, type, key, info));
    }

    public static void reportNetException(Context c, String key, Map<String, String> params,
            Throwable ex) {
        // A failure keyed by the report method's own name is dropped, so a failed report is never
        // queued as another report. key must be non-null here.
        if (key.equals(REPORT_LOG)) {
            return;
        }
        realReport(c, "net", key, new NetReport(params, ex));
    }

    static class NetReport implements AccountReport {
        private Throwable mException;
        private Map<String, String> mParams;

        public NetReport(Map<String, String> info, Throwable ex) {
            this.mParams = info;
            this.mException = ex;
        }

        @Override
        public String toJson() {
            JSONObject object = new JSONObject();
            try {
                // Assumes a non-null exception. The message chain is joined with "|", outermost
                // first; an exception or cause without a message adds the text "null".
                StringBuffer msb = new StringBuffer(String.valueOf(mException.getMessage()));
                Throwable cause = mException.getCause();
                while (cause != null) {
                    msb.append("|");
                    msb.append(cause.getMessage());
                    cause = cause.getCause();
                }
                object.put("errorMsg", msb.toString());
                // Parameters are written after errorMsg, so a parameter named errorMsg replaces
                // the message chain. A null or empty map adds nothing.
                if (mParams != null && !mParams.isEmpty()) {
                    Set<Entry<String, String>> set = mParams.entrySet();
                    for (Entry<String, String> entry : set) {
                        object.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
            // Both catch branches fall through to here, so a failure part-way returns the fields
            // put before it, and at worst "{}".
            return object.toString();
        }

    }

    private static class JobThread implements Runnable {
        private Context mContext;
        private String logType;
        private String logKey;
        private AccountReport info;

        public JobThread(Context c, String type, String key, AccountReport info) {
            this.mContext = c;
            this.logType = type;
            this.logKey = key;
            this.info = info;
        }

        @Override
        public void run() {
            // info.toJson() runs here on the executor thread, not the caller's, so the report
            // object is read only when the job runs.
            UserCenterRpc rpc = new UserCenterRpc(mContext, new ClientAuthKey(REPORT_URL,
                    ClientAuthKey.getInstance()), REPORT_LOG).params("log_type", logType)
                    .params("log_key", logKey).params("log_msg", info.toJson());
            HttpPostRequest request = new HttpPostRequest();
            request.setUri(rpc.getUri());
            request.addHttpHeader("Cookie", rpc.getCookie());
            // The request goes to the URI built by the RPC, with the RPC's cookie as a header and
            // its encrypted parameters as the post body.
            request.setPostParameters(rpc.getCryptedParams());

            Result<String> result = new Result<String>();
            StringHttpRequest sr = new StringHttpRequest(request);
            // Any failure while sending or decrypting is caught here, so a failed report just ends
            // the job and the executor thread moves on to the next one.
            try {
                result.data = sr.requestString();
                result.data = rpc.deCryptResult(result.data);
            } catch (Throwable e) {

            }
        }

    }
}
