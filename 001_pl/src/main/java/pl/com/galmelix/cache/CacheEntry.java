/*
 * Keeps one cached resource under its URI: its bytes stay in memory while they fit within
 * ResourceCache.sizeLimit, and larger content is spilled to a temporary file through StreamUtils.
 * Each constructor picks where the data lives and sets size. release() later moves in-memory bytes
 * to disk, and openStream() reads from whichever store is active.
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
	private URI location;
	
	private byte[] bytes;
	private File file;
	/**
	 * -1 means the size is not yet known; storeToTempFile only measures the written file while
	 * size is still negative.
	 */
	private int size = -1;
	private static final String[] STRINGS;

	// decodes the packed string table
	static {
		// Builds the string table chunk by chunk: each char is XORed with 121 ^ keyAt(pos), and
		// the char after each chunk gives the next chunk's length.
		String[] strings = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 3;
		int index = -1;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				chars[pos] = (char) (chars[pos] ^ (121 ^ keyAt(pos)));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			index += chunkLength;
			if (index < packedLength) {
				chunkLength = packed.charAt(index);
			} else {
				break;
			}
		}
		STRINGS = strings;
	}

	/**
	 * The key repeats every 7 positions, so pos 7 uses the same key as pos 0.
	 */
	private static int keyAt(int pos) {
		switch (pos % 7) {
			case 0: return 36;
			case 1: return 117;
			case 2: return 32;
			case 3: return 22;
			case 4: return 118;
			case 5: return 77;
			default: return 2;
		}
	}
	
	public CacheEntry(URI location, byte[] bytes) throws IOException {
		setLocation(location);
		size = bytes.length;
		// sizeLimit is a long, so the int size is widened before the comparison; 11 MiB of bytes
		// (11534336) goes to a file and exactly 10 MiB stays in memory.
		if(size > ResourceCache.sizeLimit) {
			// store in temporary file
			storeToTempFile(new ByteArrayInputStream(bytes));
		} else {
			this.bytes = bytes;
		}
	}

	public CacheEntry(URI location, InputStream input) throws IOException {
		setLocation(location);
		// available() only estimates how many bytes can be read without blocking, so a stream
		// reporting 0 is read fully into memory whatever its real length.
		if(input.available() > ResourceCache.sizeLimit) {
			// we should not read large files in memory
			storeToTempFile(input);
		} else {
			this.bytes = StreamUtils.readAllBytes(input);
			size = bytes.length;
		}
	}
	
	public CacheEntry(URI location, File file) throws IOException {
		setLocation(location);
		this.file = file;
		size = StreamUtils.sizeOf(file);
	}
	
	/**
	 * Does nothing when the data is already on disk. Afterwards getCachedSize reports 0 while
	 * getSize keeps the original value.
	 */
	public void release() throws IOException {
		if(bytes == null) return;
		
		storeToTempFile(new ByteArrayInputStream(bytes));
		bytes = null;
	}

	private void storeToTempFile(InputStream input) throws IOException {
		file = StreamUtils.writeTempFile(STRINGS[1], STRINGS[0], input);
		// The byte-array paths set size before calling here, so only the stream path measures the
		// file.
		if(size < 0) size = StreamUtils.sizeOf(file);
	}

	public int getSize() {
		return size;
	}

	/**
	 * Counts only memory held by this entry; file-backed entries report 0.
	 */
	public int getCachedSize() {
		return bytes == null ? 0 : size;
	}

	/**
	 * Returns null, not an exception, if the backing file can no longer be opened, so callers must
	 * check the result.
	 */
	public InputStream openStream() {
		try {
			if(bytes != null) return new ByteArrayInputStream(bytes); 
			return new BufferedInputStream(new FileInputStream(file));
		} catch(FileNotFoundException fnf) {
			fnf.printStackTrace();
			return null;
		}
	}

	public URI getLocation() {
		return location;
	}

	private void setLocation(URI location) {
		this.location = location;
	}
}
