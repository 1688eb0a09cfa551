/*
 * Frames byte messages on a stream by ending each with the five-byte delimiter \r\n\t\b\f, and
 * reads them back by scanning for it. frameMsg writes one message, then the delimiter, then
 * flushes; nextMsg returns the bytes before the next delimiter, null at a clean end of stream, or
 * throws EOFException when data ends unterminated.
 */
package com.lorletec.tv.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamSocketUtil
{
    private static final String DELIMITER = "\r\n\t\b\f";

    public static void frameMsg(byte[] msg, OutputStream out)
            throws IOException
    {
        // Refused up front because an embedded delimiter would split the message in two when read
        // back.
        if (new String(msg).contains(DELIMITER)) {
            throw new IOException("Message contains delimiter");
        }
        out.write(msg);
        out.write(DELIMITER.getBytes());
        out.flush();
    }

    public static byte[] nextMsg(InputStream in)
            throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        byte[] delimiterBuffer = new byte[DELIMITER.getBytes().length];
        int i = in.read();
        for (;;) {
            if (i == DELIMITER.getBytes()[0])
            {
                delimiterBuffer[0] = ((byte)i);

                int cur = 1;
                while (cur < DELIMITER.getBytes().length) {
                    i = in.read();
                    if (i == -1)
                    {
                        // A partial delimiter at end of stream with nothing buffered counts as a
                        // clean end, and its bytes are dropped.
                        if (buffer.size() == 0) {
                            return null;
                        }
                        throw new EOFException("Non-empty message without delimiter");
                    }
                    delimiterBuffer[cur] = ((byte)i);
                    if (delimiterBuffer[cur] != DELIMITER.getBytes()[cur]) {
                        break;
                    }
                    cur++;
                }
                // Example: for bytes a b \r \n X, matching stops at X with cur at 2, so \r\n is
                // buffered as data and X is rechecked.
                if (cur == DELIMITER.getBytes().length) {
                    // A delimiter with no bytes before it yields an empty array, not null.
                    return buffer.toByteArray();
                }
                // the byte that broke the match is looked at again, as data or a new delimiter start
                buffer.write(delimiterBuffer, 0, cur);
                continue;
            }
            else if (i == -1)
            {
                if (buffer.size() == 0) {
                    return null;
                }
                throw new EOFException("Non-empty message without delimiter");
            }
            buffer.write(i);
            i = in.read();
        }
    }
}
