package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;

import org.json.JSONObject;

/**
 * A call whose successful reply carries a user under "data": the user comes with the Q/T that
 * the reply set as cookies when its own are empty. Errors follow the SDK's types: 10000 with the
 * server's errno, 10001 transport, 10002/20001 a reply that does not parse.
 */
abstract class UserInfoRequest extends AsyncStringPostRequestWrapper {

    UserInfoRequest(Context context, UserCenterRpc rpc) {
        super(context, rpc);
    }

    /**
     * Anything thrown that is not an HttpRequestException, such as the IllegalStateException from
     * encrypting the form, is reported as 20107.
     */
    static int transportCode(Exception e) {
        return e instanceof HttpRequestException ? ((HttpRequestException) e).getErrorCode() : 20107;
    }

    /**
     * Catches every exception, so a null reply (one that did not decrypt) also comes back as null.
     */
    static JSONObject parse(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void dataArrival(String data) {
        JSONObject json = parse(data);
        if (json == null) {
            onError(10002, 20001, null);
            return;
        }
        UserJsonInfo info = new UserJsonInfo();
        info.from(json);
        if (info.errno != 0) {
            // Never passes null: a reply without an errdetail object gets an empty one.
            JSONObject detail = json.optJSONObject("errdetail");
            onServerError(info.errno, info.errmsg, detail != null ? detail : new JSONObject());
            return;
        }
        // The cookies go in before onUser, so the listener sees the final Q/T.
        info.updateUserCookie(getResponseCookie());
        onUser(info);
    }

    @Override
    public void exceptionCaught(Exception e) {
        onError(10001, transportCode(e), e.getMessage());
    }

    abstract void onUser(UserJsonInfo info);

    abstract void onServerError(int errno, String errmsg, JSONObject errDetail);

    abstract void onError(int type, int errno, String errmsg);
}
