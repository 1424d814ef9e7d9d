/*
 * Holds the bytes of a resource identified by a URI, either in a byte array or in a temporary
 * file. Payloads larger than 10 MiB are written to a temp file through StreamUtils; smaller ones
 * stay in memory. spillToFile moves in-memory bytes to disk later. openStream reads from the array
 * when one is held and from the file otherwise.
 */
package pl.com.galmelix.data;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class CachedResource {

	private URI uri;
	private byte[] data;
	private File file;
	private int size = -1;
	/**
	 * Prefix and suffix for the temp files created by loadStream, built once in the static block
	 * when the class loads.
	 */
	private static final String[] TEMP_FILE_NAME_PARTS;

	// decoded once at class load
	static {
		String[] parts = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\r';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			// a part of at most one character is decoded before the length check
			if (chars.length <= 1) {
				chars[index] = (char) (chars[index] ^ (68 ^ keyAt(index)));
				index++;
			}
			while (index < chars.length) {
				chars[index] = (char) (chars[index] ^ (68 ^ keyAt(index)));
				index++;
			}
			parts[count++] = new String(chars).intern();
			offset += partLength;
			if (offset >= packedLength)
				break;
			partLength = packed.charAt(offset);
		}
		TEMP_FILE_NAME_PARTS = parts;
	}

	/**
	 * Gives a value that cycles every 7 positions; for example, index 8 gives 8 % 7 = 1, which
	 * returns 92.
	 */
	private static int keyAt(int index) {
		switch (index % 7) {
			case 0:
				return 123;
			case 1:
				return 92;
			case 2:
				return 82;
			case 3:
				return 22;
			case 4:
				return 35;
			case 5:
				return 84;
			default:
				return 22;
		}
	}

	public CachedResource(URI uri, byte[] data) throws IOException {
		setUri(uri);
		
		this.size = data.length;
		// The limit is 10 * 1024 * 1024 = 10485760 bytes, and an array of exactly that length
		// stays in memory.
		if(data.length > 1024 * 1024 * 10)
			loadStream(new ByteArrayInputStream(data));
		else
			this.data = data;
	}

	public CachedResource(URI uri, InputStream stream) throws IOException {
		setUri(uri);
		
		// available() counts only the bytes readable without blocking, so a stream longer than 10
		// MiB can still be read fully into memory.
		if(stream.available() > 1024 * 1024 * 10) 
			loadStream(stream);
		else {
			this.data = StreamUtils.readAllBytes(stream);
			this.size = this.data.length;
		}
	}

	public CachedResource(URI uri, File file) throws IOException {
		setUri(uri);

		this.file = file;
		size = StreamUtils.availableBytes(this.file);
	}
	
	/**
	 * Afterwards data is null, so getLength returns 0 and openStream reads the file.
	 */
	public void spillToFile() throws IOException {
		if(data != null)
			loadStream(new ByteArrayInputStream(data));
		
		data = null;
	}

	private void loadStream(InputStream stream) throws IOException {
		file = StreamUtils.writeTempFile(TEMP_FILE_NAME_PARTS[0], TEMP_FILE_NAME_PARTS[1], stream);
		// the byte array constructor has already set the size
		if(size < 0) 
			size = StreamUtils.availableBytes(file);
	}

	
	public int getSize() {
		return size;
	}
	
	/**
	 * Counts only in-memory bytes: it is 0 once the resource is backed by a file, while getSize
	 * still reports the full size.
	 */
	public int getLength() {
		return data != null ? size : 0;
	}

	public InputStream openStream() {
		try {
			if(data != null)
				return new ByteArrayInputStream(data);

			// Returns null when the file cannot be opened, after printing the stack trace.
			return new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public java.net.URI getUri() {
		return uri;
	}

	private void setUri(java.net.URI uri) {
		this.uri = uri;
	}
	
}
