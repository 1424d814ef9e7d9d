/*
 * Holds one cached resource under its URI, either as an in-memory byte array or as a temporary
 * file, and records its length in size. Each constructor picks the storage: inputs above
 * ResourceCache.SMALL_SIZE_LIMIT go through loadStream into a temp file, smaller ones stay as
 * bytes, and a File argument is used as is. flushToFile can later move in-memory bytes to a temp
 * file. openStream reads from whichever store is set, and bytes takes priority over file.
 */
package pl.com.galmelix.cache;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class CacheEntry {
	private URI uri;
	private byte[] bytes;
	private File file;
	/**
	 * Length in bytes; -1 tells loadStream it still has to measure the file.
	 */
	private int size;
	private static final String[] STRINGS;

	static {
		// string table stored as length-prefixed, xor-encoded pieces
		String[] table = new String[2];
		int index = 0;
		String data = "";
		int pieceLength = '\r';
		int position = -1;
		while (true) {
			position++;
			table[index++] = decode(data.substring(position, position + pieceLength));
			position += pieceLength;
			if (position < data.length()) {
				pieceLength = data.charAt(position);
				continue;
			}
			break;
		}
		STRINGS = table;
	}

	/**
	 * XORs each char with a key picked by position modulo 7, mixed with a fixed constant, so
	 * running it again on the output gives back the input.
	 */
	private static String decode(String piece) {
		char[] chars = piece.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 84;
					break;
				case 4:
					key = 25;
					break;
				case 5:
					key = 72;
					break;
				default:
					key = 59;
					break;
			}
			chars[i] = (char) (chars[i] ^ (61 ^ key));
		}
		return new String(chars).intern();
	}
	
	public CacheEntry(URI uri, byte[] body) throws IOException {
		// Set to -1 before any loading so loadStream can tell whether the length is already known.
		this.size = -1;
		setUri(uri);
		// Size is set before loadStream, so the file is not measured again; a 20971520-byte array
		// goes to a temp file with size already 20971520.
		this.size = body.length;
		if ( body.length > ResourceCache.SMALL_SIZE_LIMIT) {
			loadStream(new ByteArrayInputStream(body));
		} else {
			// for smaller data we keep a copy of bytes in memory
			this.bytes = body;
		}
	}

	public CacheEntry(URI uri, InputStream body) throws IOException {
		this.size = -1;
		setUri(uri);
		// Chooses storage from the count available() reports, not from the full stream length.
		if (body.available() > ResourceCache.SMALL_SIZE_LIMIT) {
			loadStream(body);
		} else {
			// for smaller data we keep a copy of bytes in memory
			this.bytes = IoUtil.readBytes(body);
			// For a stream the length is only known after reading, so it is taken from the array
			// here.
			this.size = this.bytes.length;
		}
	}
	
	public CacheEntry(URI uri, File body) throws IOException {
		this.size = -1;
		setUri(uri);
		this.file = body;
		this.size = IoUtil.fileSize(this.file);
	}
	
	public void flushToFile() throws IOException {
		if (this.bytes != null) {
			// Size is already known here, so loadStream only writes the file; clearing bytes
			// afterwards makes openStream and getInMemorySize use the file.
			loadStream(new ByteArrayInputStream(this.bytes));
			this.bytes = null;
		}
	}
	
	private void loadStream(InputStream body) throws IOException {
		file = IoUtil.createTempFile(STRINGS[0], STRINGS[1], body);
		// Measures the file only when no caller has set size yet, as in the stream constructor.
		if (size < 0) {
			size = IoUtil.fileSize(file);
		}
	}
	
	public int getSize() {
		return this.size;
	}
	
	/**
	 * Counts only data held as bytes; an entry backed by a file reports 0.
	 */
	public int getInMemorySize() {
		if (this.bytes != null) {
			return this.size;
		} else {
			return 0;
		}
	}
	
	public InputStream openStream() {
		try {
			if (this.bytes != null) {
				return new ByteArrayInputStream(bytes);
			} else {
				return new BufferedInputStream(new FileInputStream(file));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public URI getUri() {
		return uri;
	}

	private void setUri(URI uri) {
		this.uri = uri;
	}
}
