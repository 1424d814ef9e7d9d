/*
 * Accumulates text in a buffer and cuts it into byte-array chunks, each flush encoding the
 * buffered text with the platform default charset; getChunks may add the unflushed remainder
 * before handing back the list.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

class ChunkBuilder {

	final XmlEntryParser parser;

	private List<byte[]> chunks;
	private StringBuffer buffer;

	public ChunkBuilder(XmlEntryParser parser) {
		this.parser = parser;

		this.chunks = new ArrayList<byte[]>();
		this.buffer = new StringBuffer();
	}

	public void append(String string) {
		this.buffer.append(string);
	}

	public void append(char character) {
		this.buffer.append(character);
	}

	/**
	 * Starting a fresh buffer keeps the next chunk from repeating this one's text.
	 */
	public void flushChunk() {
		this.chunks.add(this.buffer.toString().getBytes());
		this.buffer = new StringBuffer();
	}

	public List<byte[]> getChunks() {
		BaseDialog[] holders = ValueEditorPanel.getHolders();

		if (holders != null && this.buffer.length() > 0) {
			this.flushChunk();
		}

		return this.chunks;
	}
}
