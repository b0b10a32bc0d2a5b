package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * Reply to sending an SMS code: vt is the token that ties the code to the later request.
 */
public class DownSmsResultInfo extends GeneralInfo {
    public String vt;

    @Override
    public void from(JSONObject j) {
        super.from(j);
        if (j != null) {
            // Empty when the reply has no vt; a null object leaves vt as it was.
            vt = j.optString("vt");
        }
    }
}
