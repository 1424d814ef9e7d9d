package pl.com.galmelix.cache;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Helper class represents resource and it's data.
 *
 */
public class CachedResource {
	/** URI of the reource */
	private URI uri;

	/** Resource data, may be null if exceeds {@link ResourceCache#sizeLimit} */
	private byte[] data;

	/** File instance of the resource, may be null if {@link #data} exists
	 * and data is not large */
	private File file;

	private int size = -1;

	/**
	 * Constructs the row data resource.
	 *
	 * @param uri decription of the resource
	 * @param data resource data
	 * @throws IOException if could not save data in temp file
	 */
	public CachedResource(URI uri, byte[] data) throws IOException {
		setUri(uri);

		size = data.length;
		if (data.length > ResourceCache.sizeLimit)
			load(new ByteArrayInputStream(data)); // throws exception if failed, then we'll propagate. The field remains null.
		else
			this.data = data;
	}

	/**
	 * Construct the resource with binary data. Large data is written to a temp file,
	 * other data is kept in {@link #data}.
	 *
	 * @param uri identifies resource
	 * @param inputStream incapsulates resource binary data
	 * @throws IOException if failed to write into a temp file
	 */
	public CachedResource(URI uri, InputStream inputStream) throws IOException {
		setUri(uri);

		if (inputStream.available() > ResourceCache.sizeLimit)
			load(inputStream); // throws exception if failed, then we'll propagate. The field remains null.
		else {
			data = StreamUtils.readAllBytes(inputStream);
			size = data.length;
		}
	}

	/**
	 * Creates the resource from local file.
	 *
	 * @param uri identifies resource
	 * @param file - resource data file
	 * @throws IOException if the file could not be opened
	 */
	public CachedResource(URI uri, File file) throws IOException {
		setUri(uri);

		this.file = file;
		size = StreamUtils.sizeOf(this.file);
	}

	/**
	 *  Delete binary data from memory, but not from disk.
	 *
	 * @throws IOException if bytes were not loaded into file
	 */
	public void unload() throws IOException {
		if (data == null)
			return;
		load(new ByteArrayInputStream(data)); // throws exception if failed, then we'll propagate
		data = null;
	}

	/**
	 * Load binary data into temp file.
	 *
	 * @throws IOException if failled load
	 */
	private void load(InputStream binaryResourceStream) throws IOException {
		file = StreamUtils.writeTempFile(strings[0], strings[1], binaryResourceStream); // throws IOException if failed
		if (size >= 0)
			return;
		size = StreamUtils.sizeOf(file);
	}

	public int getSize() {
		return size;
	}

	public int getLength() {
		return data == null ? 0 : size;
	}

	/**
	 * Open and return an input stream to getting data from the resource.
	 *
	 * @return newly created InputStream, or null if the temp file could not be opened
	 */
	public InputStream openStream() {
		InputStream stream = null;
		try {
			if (data != null)  // has memory data
				return new ByteArrayInputStream(data);
			stream = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return stream;
	}

	/**
	 * @return resource URI
	 */
	public URI getUri() {
		return uri;
	}

	/** Sets resource URI */
	private void setUri(URI uri) {
		this.uri = uri;
	}

	private static final String[] strings;

	// the string constants are stored encoded, in length-prefixed chunks
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\r';
		int index = -1;
		while (true) {
			index++;
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 83;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 126;
					break;
				default:
					mask = 71;
					break;
				}
				chars[i] = (char) (chars[i] ^ (81 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((index += chunkLength) < length) {
				chunkLength = encoded.charAt(index);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
