/*
 * Holds one cached resource under its URI, either as an in-memory byte array or as a file, and
 * hands out streams over whichever form it has. The byte-array and stream constructors keep data
 * in memory unless it exceeds ResourceCache.MAX_ENTRY_BYTES, in which case spoolToFile writes it
 * to a temporary file through IoUtil. Later, release moves any retained bytes into such a file,
 * and openStream reads from the array while it exists and otherwise from the file.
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

import pl.com.galmelix.xml.XmlNodeBase;

public class CachedResource {
	private URI uri;
	private byte[] data;
	private File file;
	/**
	 * Stays -1 until a constructor or spoolToFile records the byte count.
	 */
	private int size = -1;

	// Per-position XOR mask of the packed string table
	private static final int[] MASK = { 125, 47, 127, 35, 74, 24, 22 };
	// Prefix and suffix of the temporary spool file
	private static final String[] tempNames;

	static {
		// Splits the packed table into chunks, XOR-decodes each character by its position in the
		// chunk and interns each result in order.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int pos = 0;
		int chunk = 13;
		while (true) {
			char[] chars = packed.substring(pos, pos + chunk).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (28 ^ MASK[j % 7]));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunk;
			if (pos >= packed.length())
				break;
			// each following chunk is preceded by its length
			chunk = packed.charAt(pos++);
		}
		tempNames = decoded;
	}
	
	public CachedResource(URI uri, byte[] data) throws IOException {
		String context = IoUtil.getContext();
		setUri(uri);
		if(context == null)
			size = data.length;
		// An 11 MB array, for example, goes to a temporary file and is not kept in memory, while a
		// 2 MB array is stored as it is.
		if(context == null && data.length > ResourceCache.MAX_ENTRY_BYTES)
			spoolToFile(new ByteArrayInputStream(data));
		else
			this.data = data;
		if(XmlNodeBase.getContext() == null)
			IoUtil.setContext("");
	}

	public CachedResource(URI uri, InputStream data) throws IOException {
		String context = IoUtil.getContext();
		setUri(uri);
		this.data = IoUtil.readAll(data);
		size = this.data.length;
		if(context == null && this.data.length > ResourceCache.MAX_ENTRY_BYTES) {
			spoolToFile(new ByteArrayInputStream(this.data));
			this.data = null;
		}
	}

	public CachedResource(URI uri, File file) throws IOException {
		setUri(uri);
		this.file = file;
		size = IoUtil.sizeOf(this.file);
	}
	
	public void release() throws IOException {
		String context = IoUtil.getContext();
		if(context == null)
			if(data == null)
				return;
			else
				spoolToFile(new ByteArrayInputStream(data));
		data = null;
	}
	
	private void spoolToFile(InputStream data) throws IOException {
		file = IoUtil.writeTempFile(tempNames[0], tempNames[1], data);
		String context = IoUtil.getContext();
		// A size already set by a constructor is kept; otherwise the size is measured from the
		// written file.
		if(context == null)
			if(size >= 0)
				return;
		size = IoUtil.sizeOf(file);
	}
	
	public int getSize() {
		return size;
	}
	
	public int getDataLength() {
		String context = IoUtil.getContext();
		// Counts only bytes held in memory, so after release or spooling this returns 0 while
		// getSize still reports the full size.
		if(context == null)
			if(data == null)
				return 0;
		return size;
	}
	
	public InputStream openStream() {
		try {
			if(data != null)
				return new ByteArrayInputStream(data);
		    return new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the backing file cannot be opened, so callers must handle a null
		// stream.
		return null;
	}
	
	public URI getUri() {
		return uri;
	}
	private void setUri(URI uri) {
		this.uri = uri;
	}
}
