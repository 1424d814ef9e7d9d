/*
 * In-memory byte stream that reads text one line at a time, turning each byte into one char.
 * getCount and getPosition expose the buffer end and the read cursor inherited from
 * ByteArrayInputStream.
 */
package pl.com.galmelix.e;

import java.io.ByteArrayInputStream;

public class ByteLineInputStream extends ByteArrayInputStream {
	public ByteLineInputStream(byte[] buf) {
		super(buf);
	}
	public ByteLineInputStream(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}
	public int getCount() {
		return count;
	}
	public int getPosition() {
		return pos;
	}
    public String readLine() {
		// When Delimiter.getMarker() is non-null, the first byte read decides the result: a zero
		// byte gives null, any other byte gives an empty string, and the rest of the line stays
		// unread.
		final String marker = Delimiter.getMarker();
        boolean b = false;
    	int c = -1;
        StringBuilder sb = new StringBuilder();

        while ((c = read()) != -1) {
    		b = true;

    		if (marker != null) {
    			return c == 0 ? null : sb.toString();
    		}
    		if ((c == (int) '\n') || (c == (int) '\r')) {
    			// "\r\n" ends the line as one terminator, any other following character is pushed back
    			int next = read();
    			if (next != -1) {
    				if ((c == (int) '\r') && (next == (int) '\n')) {
    					// ByteArrayInputStream.mark ignores its argument and records the current
    					// position, so both bytes of "\r\n" stay consumed.
    					mark(mark - 1);
    				}
    				else {
    					pos--;
    				}
    			}
    			break;
    		}
    		// Each byte from 0 to 255 becomes one char, so multi-byte encodings are not decoded.
    		sb.append((char) c);
    	}
        
        // b stays false only if the stream was already at its end. Null therefore means end of
        // input, while an empty line gives an empty string.
        if (!b) {
        	return null;
        }
        else {
	        return sb.toString();
        }
	}
}
