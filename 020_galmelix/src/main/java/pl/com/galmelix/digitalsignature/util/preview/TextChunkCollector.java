/*
 * Gathers appended text in a buffer and cuts it into byte-array chunks, each encoded with the
 * platform default charset.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.util.ArrayList;
import java.util.List;

class TextChunkCollector {
  private List<byte[]> chunks;

  private StringBuffer buffer;

  final XmlListParser owner;

  public TextChunkCollector(XmlListParser owner) {
    super();
    this.owner = owner;
    this.chunks = new ArrayList<byte[]>();
    this.buffer = new StringBuffer();
  }

  public void append(String text) {
    this.buffer.append(text);
  }

  public void append(char c) {
    this.buffer.append(c);
  }

  /**
   * Stores the buffer's bytes and starts a fresh buffer; called on an empty buffer, it adds an
   * empty chunk.
   */
  public void flushChunk() {
    TextChunkCollector.this.chunks.add(TextChunkCollector.this.buffer.toString().getBytes());
    this.buffer = new StringBuffer();
  }

  /**
   * Pending text is flushed only when it is non-empty and the guard is non-null; the list returned
   * is the collector's own.
   */
  public List<byte[]> getChunks() {
    final int[] token = FilePanel.getGuard();
    if ((null != token)) {
      if (this.buffer.length() > 0) {
        flushChunk();
      }
    }
    return this.chunks;
  }
}
