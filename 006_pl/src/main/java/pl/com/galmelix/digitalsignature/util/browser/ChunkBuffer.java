/*
 * Collects text into byte-array chunks. appendString and appendChar grow the current chunk, and
 * flushChunk stores it as bytes in the platform default charset, then starts a fresh one.
 * getChunks first flushes any non-empty pending text, so trailing text is kept. Calling flushChunk
 * directly can also store empty chunks.
 */
package pl.com.galmelix.digitalsignature.util.browser;

import java.util.ArrayList;
import java.util.List;

class ChunkBuffer {
    
    private StringBuffer buffer;
    private List<byte[]> chunks;
    final XmlListParser owner;
    
    public ChunkBuffer(XmlListParser owner) {
        super();
        this.owner = owner;
        chunks = new ArrayList<byte[]>();
        buffer = new StringBuffer();
    }
    
    public void appendString(String string) {
        buffer.append(string);
    }
    
    public void appendChar(char chr) {
        buffer.append(chr);
    }
    
    public void flushChunk() {
        chunks.add(buffer.toString().getBytes());
        buffer = new StringBuffer();
    }
    
    public List<byte[]> getChunks() {
        if (buffer.length() > 0) flushChunk();
        return chunks;
    }

    
}
