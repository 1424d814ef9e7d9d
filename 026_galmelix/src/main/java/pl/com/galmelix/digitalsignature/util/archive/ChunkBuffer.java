/*
 * Gathers text in a StringBuffer and cuts it into byte-array chunks, one per flushChunk call;
 * getChunks closes any pending text before returning the list.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.util.ArrayList;
import java.util.List;

class ChunkBuffer {
	final XmlBytesParser parser;
	private List<byte[]> chunks;
    private StringBuffer buffer;
    
    public ChunkBuffer(XmlBytesParser parser) {
    	super();
        this.parser = parser;
        this.chunks = new ArrayList<byte[]>();
        this.buffer = new StringBuffer();
    }
    
    public void append(String str) {
        this.buffer.append(str);
    }
    
    public void append(char ch) {
        this.buffer.append(ch);
    }
    
    public void flushChunk() {
        this.chunks.add(this.buffer.toString().getBytes());
        this.buffer = new StringBuffer();
    }

    public List<byte[]> getChunks() {
    	// Pending text is flushed only while the shared panel state is nonzero; the list returned
    	// is the internal one, so later flushes extend it.
    	if (BaseSignaturePanel.getState() != 0) {
	        if (this.buffer.length() > 0 ) {
	            this.flushChunk();
	        }
    	}
    	
        return this.chunks;
    }

}
