/*
 * Collects written bytes in a fixed 8192-byte array and passes them to the wrapped stream only
 * when the array would overflow, on flush or on close. Bytes reach the wrapped stream in the order
 * they were written, because the buffer is emptied before any write that bypasses it.
 */
package pl.talrolor.core.base.security.util;

import java.io.IOException;
import java.io.OutputStream;

public class BufferingOutputStream extends OutputStream {
    private final OutputStream out;
    private final byte[] buffer;
    private int count;

    public BufferingOutputStream(OutputStream out) {
        this.count = 0;
        this.buffer = new byte[8192];
        this.out = out;
    }

    @Override
    public void write(byte[] b) throws IOException {
        this.write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // When the data does not fit, the buffered bytes go out first, so count is 0 afterwards;
        // e.g. count 8000 and len 500 flushes 8000 bytes and leaves the 500 new ones buffered with
        // count 500.
        int newcount = this.count + len;
        if (newcount <= 8192) {
            System.arraycopy(b, off, this.buffer, this.count, len);
            this.count = newcount;
        } else {
            this.flushBuffer();
            if (len <= 8192) {
                System.arraycopy(b, off, this.buffer, this.count, len);
                this.count = len;
            } else {
                // too large to buffer, written straight through
                this.out.write(b, off, len);
            }
        }
    }

    private void flushBuffer() throws IOException {
        if (this.count > 0) {
            this.out.write(this.buffer, 0, this.count);
        }
        this.count = 0;
    }

    @Override
    public void write(int b) throws IOException {
        if (this.count >= 8192) {
            this.flushBuffer();
        }
        this.buffer[this.count++] = (byte)b;
    }

    @Override
    public void flush() throws IOException {
        this.flushBuffer();
        this.out.flush();
    }

    @Override
    public void close() throws IOException {
        this.flush();
        this.out.close();
    }
}
