package com.qihoo360.accounts.api.auth;

/**
 * A report that AccountReportUtils sends as log_msg.
 */
public interface AccountReport {
    /**
     * The report's JSON text, which is sent as log_msg.
     */
    String toJson();
}
