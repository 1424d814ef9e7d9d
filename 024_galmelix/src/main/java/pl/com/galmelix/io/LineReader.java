package pl.com.galmelix.io;

import java.io.ByteArrayInputStream;

public class LineReader extends ByteArrayInputStream {

	public LineReader(byte[] buf) {
		super(buf);
	}

	public LineReader(byte[] buf,int off,int len) {
		super(buf, off, len);
	}

	public int getCount() {
		return count;
	}

	public int getPosition() {
		return pos;
	}
	
	public String readLine() {
		
		boolean b = DataBuffer.isFlagSet();
                    
        StringBuilder sb = new StringBuilder();
        
        boolean foundData = false;

        int c;
        
        while((c = read()) != -1) {

        	foundData = true;

        	if(b) {
        		// with the flag set only the first byte is looked at: zero means no line
        		return c == 0 ? null : sb.toString();
        	}
        		
        	if(c == (int)'\n' || c == (int)'\r') {
                	
        		int r = read();
                	
        		if(c == (int)'\r' && r == (int)'\n') {

        			mark(mark - 1);

        		} else if(r != -1) {

        			// push back the character following a single line terminator
        			pos--;
        		}

        		break;
        	}

        	sb.append((char)c); 
        }
        
        if(!foundData) {
        	
        	return null;
        }
        
        return sb.toString();
	}
}
