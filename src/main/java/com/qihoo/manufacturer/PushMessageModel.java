package com.qihoo.manufacturer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One push event for the app's PushIntentService; messageType says which callback gets it.
 */
public class PushMessageModel implements Serializable {
    /**
     * Serializable so that it can travel as an intent extra to PushIntentService.
     */
    public String messageId;
    public String messageSource;
    public String messageType;
    public String content;
    public String title;
    public String description;
    public String jumpData;
    public String token;
    public String alias;
    public int passThrough;
    public boolean aliasSuccess;

    /**
     * Reads a notification: {"title": ..., "description": ..., "jumpData": ...}.
     */
    public void parseNotification(String notification) throws JSONException {
        JSONObject json = new JSONObject(notification);
        title = json.optString("title");
        description = json.optString("description");
        jumpData = json.optString("jumpData");
    }
}
