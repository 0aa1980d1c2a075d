/*
 * Exposes a java.nio Buffer as an InputStream whose position serves as the read cursor. Subclasses
 * implement read through getBuffer, while this base reports remaining elements as available and
 * maps mark and reset onto the buffer's own mark.
 */
package com.renbevex.app.stream_wrappers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.util.Objects;

public abstract class BufferInputStream<T extends Buffer> extends InputStream {

    private T mBuffer;

    public BufferInputStream(T buffer) {
        Objects.requireNonNull(buffer, "Null buffer");
        this.mBuffer = buffer;
        // Clearing sets position to zero and limit to capacity, so reading starts at the buffer's
        // beginning and spans its whole capacity.
        this.mBuffer.clear();
    }

    protected T getBuffer() {
        return mBuffer;
    }

    @Override
    public int available() throws IOException {
        return mBuffer.remaining();
    }

    @Override
    public void close () throws IOException {
        mBuffer.clear();
        mBuffer = null;
        super.close();
    }

    @Override
    public synchronized void mark (int readlimit) {
        mBuffer.mark();
    }

    @Override
    public boolean markSupported () {
        return true;
    }

    @Override
    public synchronized void reset () throws IOException {
        mBuffer.reset();
    }
}
