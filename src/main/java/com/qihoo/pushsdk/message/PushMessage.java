package com.qihoo.pushsdk.message;

/**
 * One message of a push: its id and its content (UTF-8 JSON).
 */
public class PushMessage {
    private final long messageId;
    private final byte[] content;

    /**
     * The array is stored as given and returned as is, so callers share it.
     */
    public PushMessage(long messageId, byte[] content) {
        this.messageId = messageId;
        this.content = content;
    }

    public long getMessageId() {
        return messageId;
    }

    public byte[] getContent() {
        return content;
    }
}
