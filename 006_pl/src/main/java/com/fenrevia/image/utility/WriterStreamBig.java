/*
 * Sends bytes and big-endian integers of 1, 2, 3, 4 or 8 bytes to an OutputStream, keeping a
 * running byte count that getLength reports as the current write position.
 */
package com.fenrevia.image.utility;

import java.io.IOException;
import java.io.OutputStream;

public class WriterStreamBig implements DataWriter {

    private OutputStream stream;
    private int bytesWritten = 0;
    
    public void WriterStreamBig(OutputStream stream) {
        this.stream = stream;
    }

    @Override
    public void putU8(final int x) throws IOException {
        stream.write(x);
        // Each multi-byte put goes through write, so this count and the one in write are the only
        // places bytesWritten grows.
        bytesWritten++;
    }

    @Override
    public void putU16(final int v) throws IOException {
        final byte[] bb = new byte[2];
        // High byte first and only the low 16 bits kept, e.g. 0x12345 gives 0x23 then 0x45.
        bb[0] = (byte) ((v >> 8) & 0xff);
        bb[1] = (byte) (v & 0xff);
        write(bb);
    }

    @Override
    public void putU24(final int v) throws IOException {
        final byte[] bb = new byte[3];
        bb[0] = (byte) ((v >> 16) & 0xff);
        bb[1] = (byte) ((v >> 8) & 0xff);
        bb[2] = (byte) (v & 0xff);
        write(bb);
    }

    @Override
    public void putU32(final int v) throws IOException {
        final byte[] bb = new byte[4];
        bb[0] = (byte) ((v >> 24) & 0xff);
        bb[1] = (byte) ((v >> 16) & 0xff);
        bb[2] = (byte) ((v >> 8) & 0xff);
        bb[3] = (byte) (v & 0xff);
        write(bb);
    }

    @Override
    public void putU64(final long v) throws IOException {
        // Upper 32 bits first, then lower, giving 8 big-endian bytes.
        putU32((int) (v >> 32));
        putU32((int) v);
    }

    @Override
    public void write(final byte[] copyTo) throws IOException {
        stream.write(copyTo);
        // The count is added only after the stream write returns, so a throwing write leaves it
        // unchanged.
        bytesWritten += copyTo.length;
    }

    @Override
    public int getLength() {
        return bytesWritten;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
