/*
 * Builds one JSON object that describes a registered service for a report of the given type.
 * toJsonObject chooses between a detailed form, used when a service entry was supplied, and a
 * short form that carries only the type and a fixed message. As a ReportItem it can be collected
 * by Reports, which joins the objects into one array.
 */
package com.qihoo360.accounts.sso.cli.m;

import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthReport implements ReportItem {

    private RegisteredServicesCache.ServiceInfo<QihooServiceDescription> description;
    private String type;

    public AuthReport(RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info, String type) {
        description = info;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A null service entry gives only type and msg "ServerInfo is Empty". Otherwise the uid, the
     * package, the service and required versions, and the first install, create and modify times
     * are added.
     */
    @Override
    public JSONObject toJsonObject() {
        if(description != null) {
            return allInfoJson();
        }else {
            return emptyInfoJson();
        }
    }
    
    private JSONObject allInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("uid", description.uid);
            json.put("package", description.type.packageName);
            json.put("svc_v", description.type.svcVersion);
            json.put("rv", description.type.requiredVersion);
            json.put("fit", description.type.firstInstallTime);
            json.put("fct", description.type.firstCreateTime);
            json.put("fmt", description.type.firstModifyTime);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(Exception e1) {
            
        }
        // If a put fails partway, the object built so far is returned, because both catches
        // swallow the error.
        return json;
    }
    
    private JSONObject emptyInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("msg", "ServerInfo is Empty");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(Exception e1) {
            
        }
        return json;
    }
}
