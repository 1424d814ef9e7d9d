package pl.com.galmelix.io;

import java.io.ByteArrayInputStream;

public class LineReader extends ByteArrayInputStream {

    public LineReader (byte[] buf){
        super(buf);
    }

    public LineReader (byte[] buf, int offset, int length){
        super(buf, offset, length);
    }

    public int getCount(){
        return count;
    }
    public int getPosition(){
        return pos;
    }

    // Reads up to CR, LF or CRLF; returns null when nothing is left to read.
    public String readLine(){
        StringBuilder line = new StringBuilder();
        int b;
        boolean readAny = false;

        while ((b=read()) != -1){
            readAny = true;
            if (b=='\n' || b=='\r'){
                int next = read();
                if (next != -1) {
                    if (b=='\r' && next=='\n') {
                        mark(mark-1);
                    } else {
                        // not part of the line break, push it back
                        pos--;
                    }
                }
                break;
            }
            line.append((char)b);
        }
        return readAny? line.toString(): null;
    }
}
