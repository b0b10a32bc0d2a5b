package com.qihoo360.accounts.config.uitls.io;

import java.nio.charset.Charset;

public class Charsets {
    /**
     * The given charset, or the platform default for null.
     */
    public static Charset toCharset(Charset charset) {
        // The default charset differs between devices, so pass one wherever bytes must match.
        return charset == null ? Charset.defaultCharset() : charset;
    }
}
