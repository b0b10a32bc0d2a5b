/*
 * Serializes one service entry, together with a report type and an error message, into a JSON
 * string for the AccountReport interface. The service fields use the same keys as AuthReport's
 * detailed form, but here they are simply left out when no entry was given.
 */
package com.qihoo360.accounts.sso.cli.m;

import com.qihoo360.accounts.api.auth.AccountReport;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import org.json.JSONException;
import org.json.JSONObject;

public class Report implements AccountReport {

    String type;
    String errorMsg;
    RegisteredServicesCache.ServiceInfo<QihooServiceDescription> mServiceInfo;

    public Report(RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info, String type, String errorMsg) {
        mServiceInfo = info;
        this.type = type;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("errorMsg", errorMsg);
            // Without a service entry the JSON holds only type and errorMsg. A null type or
            // message is omitted as well, because JSONObject.put with a null value removes the
            // key.
            if(mServiceInfo != null) {   
                json.put("uid", mServiceInfo.uid);
                json.put("package", mServiceInfo.type.packageName);
                json.put("svc_v", mServiceInfo.type.svcVersion);
                json.put("rv", mServiceInfo.type.requiredVersion);
                json.put("fit", mServiceInfo.type.firstInstallTime);
                json.put("fct", mServiceInfo.type.firstCreateTime);
                json.put("fmt", mServiceInfo.type.firstModifyTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
