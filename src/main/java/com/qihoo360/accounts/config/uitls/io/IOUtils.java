package com.qihoo360.accounts.config.uitls.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Stream and reader copy helpers. None of them close the streams they are given; the caller owns
 * them.
 */
public class IOUtils {

    /**
     * Reads the whole stream and returns its content as a String.
     *
     * @param reader   the stream to read, not null
     * @param encoding the encoding to use for the InputStream
     * @return the content of the stream
     * @throws IOException if an I/O error occurs
     */
    public static String toString(InputStream reader, Charset encoding) throws IOException {
        // The charset is resolved through Charsets.toCharset before a reader is built over the
        // stream.
        StringBuilderWriter result = new StringBuilderWriter();
        copy(reader, result, encoding);
        return result.toString();
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    /**
     * Copies bytes from an input stream to an output stream.
     * Returns -1 if more than Integer.MAX_VALUE bytes were copied.
     *
     * @param input  where to read input from
     * @param output the destination stream
     * @return the number of bytes copied, or -1 if too large for an int
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        // The long count is narrowed to an int, so a copy past Integer.MAX_VALUE bytes reports -1
        // (EOF) even though every byte was written.
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return EOF;
        }
        return (int) count;
    }

    /**
     * buffersize must be non-negative, or the array allocation throws. A size of 0 makes read
     * return 0 each time, so the loop never reaches EOF.
     */
    public static long copy(InputStream input, OutputStream output, int buffersize) throws IOException {
        byte[] buffer = new byte[buffersize];
        return copyLarge(input, output, buffer);


    }

    /**
     * Copies bytes from an input stream to an output stream,
     * using a buffer of {@link #DEFAULT_BUFFER_SIZE}.
     *
     * @param input  where to read input from
     * @param output the destination stream
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        // Delegates with a 4096-byte buffer, the default size.
        return copy(input, output, DEFAULT_BUFFER_SIZE);
    }

    /**
     * The default buffer size to use.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Reads bytes from an input stream.
     * This implementation guarantees that it will read as many bytes
     * as possible before giving up; this may not always be the case for
     * subclasses of {@link InputStream}.
     *
     * @param input  where to read input from
     * @param output the destination stream
     * @param buffer the buffer to use for the copy
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n = 0;
        // Loops until read returns -1. A read of 0 bytes writes nothing and the loop carries on.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            // The count is kept as a long so that streams larger than 2 GB are still counted
            // correctly.
            count += n;
        }
        return count;
    }

    /**
     * End of File.
     */
    public static final int EOF = -1;

    /**
     * Copies chars from an <code>InputStream</code> to a <code>Writer</code>.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     * <p/>
     * The buffer size is given by {@link #DEFAULT_BUFFER_SIZE}.
     *
     * @param input   the <code>InputStream</code> to read from
     * @param output  the <code>Writer</code> to write to
     * @param inputEncoding  the encoding to use for the InputStream
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static void copy(InputStream input, Writer output, Charset inputEncoding)
            throws IOException {
        InputStreamReader in = new InputStreamReader(input, Charsets.toCharset(inputEncoding));
        copy(in, output);
    }

    /**
     * Copies chars from a <code>Reader</code> to a <code>Writer</code>.
     * This implementation guarantees that it will read as many characters
     * as possible before giving up; this may not always be the case for
     * subclasses of {@link Reader}.
     *
     * @param input  the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @return the number of characters copied, or -1 if too large for an int
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(Reader input, Writer output) throws IOException {
        // Same narrowing as the byte copy. A count above Integer.MAX_VALUE chars returns -1.
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return EOF;
        }
        return (int) count;
    }

    /**
     * Copies chars from a large <code>Reader</code> to a <code>Writer</code>.
     * This implementation guarantees that it will read as many characters
     * as possible before giving up; this may not always be the case for
     * subclasses of {@link Reader}.
     *
     * @param input  the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(Reader input, Writer output)
            throws IOException {
        // A fresh 4096-char buffer is allocated on each call. The overload below lets the caller
        // reuse one.
        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Copies chars from a large <code>Reader</code> to a <code>Writer</code>.
     * This implementation guarantees that it will read as many characters
     * as possible before giving up; this may not always be the case for
     * subclasses of {@link Reader}.
     *
     * @param input  the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @param buffer the buffer to be used for the copy
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(Reader input, Writer output, char[] buffer)
            throws IOException {
        long count = 0;
        int n = 0;
        // The buffer length sets the largest chunk per read. An empty buffer would never reach
        // EOF.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Writes the bytes of a <code>String</code> to an <code>OutputStream</code>.
     *
     * @param data     the string to write, null ignored
     * @param output   the <code>OutputStream</code> to write to
     * @param encoding The encoding to use for the conversion.
     * @throws NullPointerException if output is null
     * @throws IOException          if an I/O error occurs
     */
    public static void write(String data, OutputStream output, Charset encoding) throws IOException {
        // A null string is ignored silently. The output stream must still be non-null.
        if (data != null) {
            output.write(data.getBytes(Charsets.toCharset(encoding)));
        }
    }


}
