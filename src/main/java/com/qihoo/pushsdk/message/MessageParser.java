/*
 * Turns each entry of a push frame's msgs array, in array order, into a PushMessage with its
 * numeric id and its content as UTF-8 bytes. getMessageType classifies a content string by its
 * top-level keys.
 */
package com.qihoo.pushsdk.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One push frame from the server: {"cmd":"push","msgs":[{"id":123,"content":"..."}, ...]}.
 */
public class MessageParser {
    private final List<PushMessage> mMessages = new ArrayList<PushMessage>();

    public MessageParser(JSONObject frame) throws JSONException {
        // getJSONArray, getLong and getString throw on a missing or wrongly typed field, so one
        // bad entry fails the whole frame; in PushClient that ends the session.
        JSONArray msgs = frame.getJSONArray("msgs");
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject msg = msgs.getJSONObject(i);
            mMessages.add(new PushMessage(msg.getLong("id"), msg.getString("content").getBytes(Charset.forName("UTF-8"))));
        }
    }

    public List<PushMessage> getMessages() {
        return mMessages;
    }

    /**
     * "transmission" (pass-through) or "notification", as the message's content carries; "" for
     * anything else.
     */
    public static String getMessageType(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // Content that holds both keys counts as transmission.
            if (json.has("transmission")) {
                return "transmission";
            }
            return json.has("notification") ? "notification" : "";
        } catch (JSONException e) {
            // Text that isn't a JSON object also yields "".
            return "";
        }
    }
}
