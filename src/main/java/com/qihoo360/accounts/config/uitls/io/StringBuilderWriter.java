/*
 * Writer that gathers characters in memory; toString returns everything written so far.
 */
package com.qihoo360.accounts.config.uitls.io;

import java.io.Writer;

/**
 * A Writer that collects what is written in a StringBuilder.
 */
public class StringBuilderWriter extends Writer {
    private final StringBuilder mBuilder = new StringBuilder();

    @Override
    public void write(char[] cbuf, int off, int len) {
        mBuilder.append(cbuf, off, len);
    }

    /**
     * Nothing is buffered or held open, so flush and close do nothing and writing after close
     * still works.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
