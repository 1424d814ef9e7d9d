/*
 * Keeps one process-wide map from URI to CacheEntry and hands out streams over the cached content.
 * The addBytes, addStream and addFile methods wrap their input in a CacheEntry, which decides
 * between memory and a temp file, and register stores it under its URI. getStream looks the URI up
 * and opens the entry, or throws FileNotFoundException when nothing is registered. main calls
 * these methods once and prints URI resolution results.
 */
package pl.com.galmelix.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceCache {

	/**
	 * 10 MiB, 10485760 bytes; CacheEntry keeps content up to this size as bytes and writes larger
	 * content to a temp file.
	 */
	public static final long SMALL_SIZE_LIMIT = 10 * 1024 * 1024;
	/**
	 * 100 MiB, 104857600 bytes.
	 */
	public static final long LARGE_SIZE_LIMIT = 100 * 1024 * 1024;
	private static ResourceCache instance;
	private ConcurrentHashMap<URI, CacheEntry> entries;
	private static final String[] STRINGS;

	static {
		// string table stored as two blocks of length-prefixed, xor-encoded pieces
		String[] table = new String[10];
		int index = 0;
		String data = "";
		int pieceLength = '\t';
		int position = -1;
		int mask = 47;
		boolean lastBlock = false;
		// Runs over two blocks: when the first block's data is used up, the loop resets data,
		// length, position and mask for the second, and lastBlock ends the loop after that one.
		while (true) {
			position++;
			table[index++] = decode(data.substring(position, position + pieceLength), mask);
			position += pieceLength;
			if (position < data.length()) {
				pieceLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			pieceLength = '&';
			position = -1;
			mask = 15;
			lastBlock = true;
		}
		STRINGS = table;
	}

	private static String decode(String piece, int mask) {
		char[] chars = piece.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 48;
					break;
				case 4:
					key = 76;
					break;
				case 5:
					key = 9;
					break;
				default:
					key = 103;
					break;
			}
			chars[i] = (char) (chars[i] ^ (mask ^ key));
		}
		return new String(chars).intern();
	}

	private ResourceCache() {
		this.entries = new ConcurrentHashMap<URI, CacheEntry>();

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	synchronized public static ResourceCache getInstance() {
		if (instance == null) {
			instance = new ResourceCache();
		}
		return instance;
	}

	private void register(CacheEntry entry) {
		// put replaces any entry already stored for the same URI, so the newest content for that
		// URI wins.
		this.entries.put(entry.getUri(), entry);
	}

	public void addBytes(URI uri, byte[] body) throws IOException {
		register(new CacheEntry(uri, body));
	}

	public void addStream(URI uri, InputStream body) throws IOException {
		register(new CacheEntry(uri, body));
	}

	public void addFile(URI uri, File body) throws IOException {
		register(new CacheEntry(uri, body));
	}

	public InputStream getStream(URI uri) throws FileNotFoundException {
		CacheEntry entry = this.entries.get(uri);
		if (entry != null) {
			return entry.openStream();
		} else {
			// The message puts the requested URI after a fixed prefix.
			throw new FileNotFoundException(STRINGS[2] + uri.toString());
		}
	}

	public static void main(String[] args) throws IOException, URISyntaxException {
		ResourceCache cache = ResourceCache.getInstance();
		cache.addBytes(new File(STRINGS[1]).toURI(), STRINGS[6].getBytes());
		cache.addFile(new File(STRINGS[3]).toURI(), new File(STRINGS[8]));
		// Throws FileNotFoundException if this URI was not registered by the calls above; close
		// releases the stream it opens.
		cache.getStream(new File(STRINGS[9]).toURI()).close();
		URI test1 = new File(STRINGS[5]).toURI().resolve(STRINGS[7]);
		System.out.println(test1);
		// The five-argument URI constructor takes scheme, authority, path, query and fragment, so
		// this builds a relative URI with only a path and a query and resolves it against test1.
		URI test2 = test1.resolve(new URI(null, null, STRINGS[4], STRINGS[0], null));
		System.out.println(test2);
		System.out.println(test2.getPath());
		// Builds a File from the resolved path and prints whether it is absolute.
		File d = new File(test2.getPath());
		System.out.println(d.isAbsolute());
	}
}
