/*
 * Grows an in-memory byte array as bytes are written, so the whole output can be taken as one copy
 * with toByteArray and the storage reused after reset. Capacity starts at 8192 and doubles
 * whenever a write needs more.
 */
package pl.talrolor.core.base.security.util;

import java.io.OutputStream;

public class ByteAccumulator extends OutputStream {
    private byte[] buffer;
    private int capacity = 8192;
    private int size = 0;

    public ByteAccumulator() {
        this.buffer = new byte[8192];
    }

    @Override
    public void write(byte[] buf) {
        // Compares against the remaining headroom instead of adding first, so a sum beyond
        // Integer.MAX_VALUE cannot wrap to a negative size.
        if (Integer.MAX_VALUE - this.size < buf.length) {
            throw new OutOfMemoryError();
        }
        int newSize = this.size + buf.length;
        if (newSize > this.capacity) {
            this.ensureCapacity(newSize);
        }

        System.arraycopy(buf, 0, this.buffer, this.size, buf.length);
        this.size = newSize;
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        if (Integer.MAX_VALUE - this.size < len) {
            throw new OutOfMemoryError();
        }
        int newSize = this.size + len;
        if (newSize > this.capacity) {
            this.ensureCapacity(newSize);
        }

        System.arraycopy(buf, off, this.buffer, this.size, len);
        this.size = newSize;
    }

    @Override
    public void write(int b) {
        if (Integer.MAX_VALUE - this.size != 0) {
            int newSize = this.size + 1;
            if (newSize > this.capacity) {
                this.ensureCapacity(newSize);
            }

            this.buffer[this.size++] = (byte)b;
        } else {
            throw new OutOfMemoryError();
        }
    }

    public byte[] toByteArray() {
        byte[] copy = new byte[this.size];
        System.arraycopy(this.buffer, 0, copy, 0, this.size);

        return copy;
    }

    /**
     * Only the logical size is cleared; the array and its grown capacity are kept, and old bytes
     * are overwritten by later writes.
     */
    public void reset() {
        this.size = 0;
    }

    private void ensureCapacity(int minCapacity) {
        // doubles the capacity until it fits, capped at Integer.MAX_VALUE on overflow
        int newCap = this.capacity;
        // E.g. capacity 8192 and minCapacity 20000 give 16384 then 32768; shifting 2^30 left turns
        // negative, which is replaced by Integer.MAX_VALUE so the loop ends.
        while (minCapacity > newCap) {
            newCap <<= 1;
            if (newCap < 0) {
                newCap = Integer.MAX_VALUE;
            }
        }

        byte[] newBuffer = new byte[newCap];
        System.arraycopy(this.buffer, 0, newBuffer, 0, this.size);

        this.buffer = newBuffer;
        this.capacity = newCap;
    }
}
