package pl.com.galmelix.io;

import java.io.ByteArrayInputStream;

public class LineReader extends ByteArrayInputStream {

    public LineReader(byte[] buf) {

        super(buf);
    }

    public LineReader(byte[] buf, int offset, int length) {

        super(buf, offset, length);
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return pos;
    }

    /**
     * Reads bytes up to a line break ({@code \n}, {@code \r} or {@code \r\n}).
     * Returns {@code null} when the stream is already exhausted.
     */
    public String readLine() {

        StringBuilder sb = new StringBuilder();

        int i;
        boolean gotLine = false;
        String[] types = MimeTypeChecker.getTypes();
        while ((i = read()) != -1) {
            gotLine = true;
            if (types == null) {
                // without a type table only the first byte is consumed
                return i == 0 ? null : sb.toString();
            }
            if (i == '\n' || i == '\r') {
                int next = read();
                if (next != -1) {
                    if (i == '\r' && next == '\n') {
                        mark(mark - 1);
                    } else {
                        // the byte after the break belongs to the next line
                        pos--;
                    }
                }
                break;
            }
            sb.append((char) i);
        }

        if (gotLine) {
            return sb.toString();
        }
        return null;
    }
}
