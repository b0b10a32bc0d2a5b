package com.qihoo360.accounts.sso.cli.m;

import org.json.JSONObject;

/** One entry of a Reports list. */
public interface ReportItem {
    /**
     * The entry as the JSON object it becomes in the Reports list.
     */
    JSONObject toJsonObject();
}
