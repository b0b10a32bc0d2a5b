package com.qihoo.pushsdk.message;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Remembers the ids of the last messages, so a message the server sends again is not handled
 * twice.
 */
public class MessageDeduplicator {
    private static final int MAX_IDS = 200;
    private static final MessageDeduplicator sInstance = new MessageDeduplicator();
    private final LinkedHashSet<Long> mIds = new LinkedHashSet<Long>();

    public static MessageDeduplicator getInstance() {
        return sInstance;
    }

    /**
     * True when the id was seen before; else it is remembered.
     */
    public synchronized boolean isDuplicate(Long id) {
        if (!mIds.add(id)) {
            return true;
        }
        if (mIds.size() > MAX_IDS) {
            Iterator<Long> oldest = mIds.iterator();
            oldest.next();
            oldest.remove();
        }
        return false;
    }
}
