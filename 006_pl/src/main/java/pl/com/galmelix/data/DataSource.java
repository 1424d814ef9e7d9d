/*
 * Holds a byte payload tagged with a URI, either as an in-memory array or as a temp file written
 * by StreamUtils, and gives it back as a fresh InputStream. Most branches depend on whether
 * StreamUtils.getKeys() returns null. When it does, arrays over the size limit go to a temp file
 * and clear() copies in-memory data to disk before dropping it; otherwise the bytes stay in
 * memory. The temp file prefix and suffix are the two strings built by the static initializer.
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

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Source of data, held either in memory or in a temp file.
 * */
public class DataSource {

	private URI uri;
	private byte[] data;
	private File file;
	/**
	 * -1 means the length is not yet known; load() measures the temp file when size is still
	 * negative or the shared keys are set.
	 */
	private int size = -1;

	public DataSource(URI fileUri, byte[] bytes) throws IOException {
		String[] keys = StreamUtils.getKeys();
		setUri(fileUri); 
		if (keys != null) {
			this.data = bytes;
		} else {
			// Recording the length before load() means the file is not re-measured: for a
			// 20,000,000-byte array size is 20000000, and load() skips availableBytes because size
			// is no longer negative.
			this.size = bytes.length;
			// arrays over 10 MiB are moved to a temp file
			if (bytes.length > 10485760) {
				load(new ByteArrayInputStream(bytes)); 
			} else {
				this.data = bytes;
			}
		}
		// Installs a four-element array as the shared StreamUtils keys, so later getKeys() calls
		// in every DataSource and StreamUtils method return non-null and take the other branches.
		if (XmlNodeBase.getContext() != null)
			StreamUtils.setKeys(new String[4]);
	}

	public DataSource(URI fileUri, InputStream is) throws IOException {
		String[] keys = StreamUtils.getKeys();
		setUri(fileUri); 
		if (keys == null && data.length > 10485760) {
			load(is);
		} else {
			this.data = StreamUtils.readAllBytes(is);
		}
	}
	
	public DataSource(URI fileUri, File tempFile) throws IOException {
		setUri(fileUri);
		// data stays null, so openStream() reads from this file.
		this.file = tempFile;
		this.size = StreamUtils.availableBytes(this.file);
	}

	/**
	 * Moves the data held in memory to a temp file.
	 * */
	public void clear() throws IOException {
		String[] keys = StreamUtils.getKeys();
		if (keys == null) {
			if (data == null)
				return;
			// With null keys the array is copied to a temp file before it is dropped; otherwise it
			// is dropped without a copy.
			load(new ByteArrayInputStream(data));
		}
		data = null;
	}
	
	private void load(InputStream is) throws IOException {
		// These keys are this class's static strings, used as the temp file prefix and suffix, not
		// the StreamUtils array.
		file = StreamUtils.writeTempFile(keys[0], keys[1], is);
		String[] keys2 = StreamUtils.getKeys();
		if (keys2 != null || size < 0)
			size = StreamUtils.availableBytes(file);
	}
	
	public int getSize() {
		return size;
	}
	
	public int getLength() {
		String[] keys = StreamUtils.getKeys();
		// After clear() has moved the data to disk this returns 0, while getSize() still reports
		// the stored length.
		return (keys == null && data == null) ? 0 : size;
	}
	
	public InputStream openStream() {
		try {
			// Each call opens a new stream that the caller must close; a missing file prints a
			// stack trace and yields null.
			return data != null ? new ByteArrayInputStream(data) 
						: new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** 
	 * @return the URI passed to a constructor */
	public URI getUri() {
		return uri;
	}

	private void setUri(URI uri) {
		this.uri = uri;
	}
	
	private static final String[] keys;
	
	// decodes the packed strings used by this class
	static {
		// Splits the packed text into two parts: the first is 13 chars long, and each later part's
		// length is the char right after the previous part, which pos++ then skips.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = 13;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				char xor;
				switch (i % 7) {
					case 0:
							xor = 0x37;
							break;
					case 1:
							xor = 0x73;
							break;
					case 2:
							xor = 0xb;
							break;
					case 3:
							xor = 0x28;
							break;
					case 4:
							xor = 0x7d;
							break;
					case 5:
							xor = 0x26;
							break;
					default:
							xor = 0x10;
				}
				// The mask repeats every 7 chars; at index 0 the char is XORed with 0x6b ^ 0x37 =
				// 0x5c.
				chars[i] = (char) (chars[i] ^ (0x6b ^ xor));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) >= packedLength)
				break;
			partLength = packed.charAt(pos);
		}
		keys = decoded;
	}
}
