package com.qihoo.pushsdk.event;

import com.qihoo.pushsdk.message.MessageParser;

/**
 * What the push connection reports, on the main thread.
 */
public interface PushClientListener {
    /**
     * @return true when the messages were taken, so the client acknowledges them to the server
     */
    boolean onMessagesReceived(MessageParser parser);

    /**
     * Posted once a bind_ack with code 0 arrives.
     */
    void onBindSuccess();

    /**
     * Posted when a connection that had bound ends.
     */
    void onConnectCanceled();
}
