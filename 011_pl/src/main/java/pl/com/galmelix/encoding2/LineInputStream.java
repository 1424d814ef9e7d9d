package pl.com.galmelix.encoding2;

import java.io.ByteArrayInputStream;

import pl.com.galmelix.xml.XmlNodeHolder;

public class LineInputStream extends ByteArrayInputStream {
    public LineInputStream(byte[] buf) {
        super(buf);
    }

    public LineInputStream(byte[] buf, int offset, int length) {
        super(buf, offset, length);
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return pos;
    }

    public String readLine() {
        String[] arrayBoolean = XmlNodeHolder.get();
        StringBuilder sb = new StringBuilder();
        int c;
        int sub;
        int y = 0;

        while ((c = read()) != -1) {
            y = 1;
            // without flags the read stops after the first byte
            if (arrayBoolean == null) {
                y = c;
                break;
            }

            // a line ends at LF, CR or CR LF; any other byte after the terminator is pushed back
            if (c == '\n' || c == '\r') {
                sub = read();
                if (sub != -1) {
                    if (c == '\r' && sub == '\n')
                        mark(mark - 1);
                    else
                        pos--;
                }
                break;
            }

            sb.append((char)c);
        }
        return y == 0 ? null : sb.toString();
    }
}
