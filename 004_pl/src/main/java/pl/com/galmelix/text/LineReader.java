/*
 * Reads lines from an in-memory byte array. A line ends at LF, CR or CR LF, and each byte is
 * widened to one char, so no charset decoding takes place.
 */
package pl.com.galmelix.text;

import java.io.ByteArrayInputStream;

public class LineReader extends ByteArrayInputStream {
    public LineReader(final byte[] data) {
        super(data);
    }

    public LineReader(final byte[] data, final int offset, final int length) {
        super(data, offset, length);
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return pos;
    }

    public String readLine() {
        final int flag = HeaderSniffer.getFlag();
        final StringBuilder lineData = new StringBuilder();

        int nextByte;
        boolean isDataFound = false;

        while ((nextByte = read()) != -1) {
            isDataFound = true;

            // When the HeaderSniffer flag is zero, only one byte is read: a zero byte yields null
            // and any other byte an empty string.
            if (flag == 0) {
                return nextByte == 0 ? null : lineData.toString();
            }

            if (nextByte == '\n' || nextByte == '\r') {
                final int following = read();
                if (following != -1) {
                    if (nextByte == '\r' && following == '\n') {
                        // For CR LF both bytes stay consumed. ByteArrayInputStream.mark ignores
                        // its argument and only records the current position.
                        mark(mark - 1);
                    } else {
                        // the byte after the line end belongs to the next line
                        pos--;
                    }
                }
                return lineData.toString();
            }

            lineData.append((char) nextByte);
        }

        // Null comes back only when the stream was already at its end. A last line without a
        // terminator is still returned as text.
        return isDataFound ? lineData.toString() : null;
    }

}
