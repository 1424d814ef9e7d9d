/*
 * Accumulates text in a buffer and cuts it into byte-array chunks. flushChunk encodes the buffer
 * with the platform charset, stores it and starts a new buffer, and getChunks returns the live
 * list.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.util.ArrayList;
import java.util.List;

public class ChunkCollector {
    private List<byte[]> chunks;
    private StringBuffer buffer;
    final XmlListParser owner;

    public ChunkCollector(XmlListParser owner) {
        this.owner = owner;
        chunks = new ArrayList<>();
        buffer = new StringBuffer();
    }

    public void append(String text) {
        buffer.append(text);
    }

    public void append(char c) {
        buffer.append(c);
    }

    public void flushChunk() {
        chunks.add(buffer.toString().getBytes());
        buffer = new StringBuffer();
    }

    public List<byte[]> getChunks() {
        // Pending text is flushed only when it is non-empty and the panel is not uninitialized;
        // otherwise it stays in the buffer.
        if (!DigitalSignaturePanel.isUninitialized() && buffer.length() > 0) {
            flushChunk();
        }

        return chunks;
    }
}
