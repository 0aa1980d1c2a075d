/*
 * Reads bytes from a ByteBuffer by advancing its position, and signals end of stream with -1 once
 * nothing remains.
 */
package com.renbevex.app.stream_wrappers;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends BufferInputStream<ByteBuffer> {

    public ByteBufferInputStream(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public int read() throws IOException {
        if (!getBuffer().hasRemaining()) {
            return -1;
        } else {
            //Mask the signed byte so it is returned as an unsigned value in 0..255
            return getBuffer().get() & 0xFF;
        }
    }

    @Override
    public int read (byte[] b, int off, int len) throws IOException {
        if (!getBuffer().hasRemaining()) {
            return -1;
        } else {
            // Clamps the request to what remains: with five bytes left and len 8, five are copied
            // and 5 is returned, while a len of 0 on a non-empty buffer returns 0.
            len = Math.min(len, available());
            getBuffer().get(b, off, len);
            return len;
        }
    }
}
