/*
 * Closes a stream, ignoring null and any IOException from close, so it fits in finally blocks.
 */
package com.qihoo360.accounts.base.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoStreamUtils {
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
