package com.qihoo.pushsdk.safe;

import android.content.Context;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.message.MessageParser;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo360.accounts.base.utils.MD5Util;

import org.json.JSONObject;

/**
 * A message is genuine when it is a JSON object whose "sign" is the MD5 of its payload (the value
 * of "transmission" or "notification" as text) followed by the app secret.
 */
public class PushMessageVerify {
    /**
     * Example: {"transmission":"hi","sign":S} passes when S is the MD5 of "hi" followed by the
     * secret. Non-JSON text, a missing payload key, or a null context gives false.
     */
    public static boolean qpushMessageVerify(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String type = MessageParser.getMessageType(message);
            Context context = AppContext.getContext();
            if (type.isEmpty() || context == null) {
                return false;
            }
            String secret = PushClientConfig.getAppSecret(context);
            String payload = String.valueOf(json.get(type));
            return MD5Util.getMD5code(payload + secret).equals(json.optString("sign"));
        } catch (Exception e) {
            return false;
        }
    }
}
