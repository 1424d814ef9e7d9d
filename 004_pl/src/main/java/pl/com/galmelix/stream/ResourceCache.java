/*
 * A process-wide in-memory store of resource contents keyed by URI. put wraps bytes, a stream or a
 * file in a StreamBuffer and stores it under the buffer's URI, and open returns a stream over the
 * stored content. A later put for the same URI replaces the earlier entry. Messages and sample
 * paths come from a string table decoded once in the static block, and main exercises put, open
 * and URI resolution and prints the results.
 */
package pl.com.galmelix.stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.xml.NodeHolder;

public class ResourceCache {
	public static final long MAX_ENTRY_BYTES = 10 * 1024 * 1024; // 10 MB
	public static final long MAX_TOTAL_BYTES = MAX_ENTRY_BYTES * 10; // 100 MB

	private static ResourceCache instance;
	/**
	 * ConcurrentHashMap lets threads put and open entries at the same time without locking the
	 * whole cache.
	 */
	private ConcurrentHashMap<URI, StreamBuffer> entries = new ConcurrentHashMap<>();
	private static final String[] strings;

	// the string table is stored encoded in chunks and decoded once at class load
	static {
		// Reads two packed segments, each with its own seed: the first chunk of a segment has a
		// fixed length (9, then 15), and every later chunk is preceded by one character whose code
		// gives that chunk's length; the table has room for 10 entries.
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 9;
		int seed = 120;
		int pos = -1;
		boolean lastPart = false;
		while (true) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), seed);
			pos += chunkLength;
			if (pos < packedLength) {
				// After a chunk, the next character is the next chunk's length; reaching the end
				// of a segment switches to the second segment, or stops after it.
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 15;
			seed = 70;
			pos = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * Applies the same per-position XOR as the other helpers, with the key cycling over 7 values
	 * and combined with the segment's seed.
	 */
	private static String decode(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 79;
				break;
			case 1:
				key = 102;
				break;
			case 2:
				key = 7;
				break;
			case 3:
				key = 93;
				break;
			case 4:
				key = 24;
				break;
			case 5:
				key = 94;
				break;
			default:
				key = 92;
				break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private ResourceCache() {
	};

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static ResourceCache getInstance() {

		if (Environment.getValue() == null) {
			if (instance == null) {
				instance = new ResourceCache();
			}
			return instance;
		}

		else {

			return instance;
		}

	}

	private void store(StreamBuffer buffer) {
		// Keyed by the URI held in the buffer, so it replaces any earlier entry for that URI.
		entries.put(buffer.getUri(), buffer);
	}

	public void put(URI uri, byte[] bytes) throws IOException {
		StreamBuffer buffer = new StreamBuffer(uri, bytes);
		store(buffer);
	}

	public void put(URI uri, InputStream inputStream) throws IOException {
		StreamBuffer buffer = new StreamBuffer(uri, inputStream);
		store(buffer);
	}

	public void put(URI uri, File file) throws IOException {
		StreamBuffer buffer = new StreamBuffer(uri, file);
		store(buffer);
	}

	public InputStream open(URI uri) throws FileNotFoundException {
		if (Environment.getValue() == null) {
			StreamBuffer buffer = entries.get(uri);
			if (buffer == null) {
				// A missing entry is reported as a FileNotFoundException whose message ends with
				// the URI.
				throw new FileNotFoundException(strings[3] + uri.toString());
			}
			return buffer.openStream();
		} else {
			StreamBuffer buffer = entries.get(uri);
			return buffer.openStream();
		}
	}

	public static void main(String[] args) throws IOException, URISyntaxException {
		ResourceCache cache = ResourceCache.getInstance();

		cache.put(new File(strings[8]).toURI(), strings[9].getBytes());
		cache.put(new File(strings[4]).toURI(), new File(strings[2]));
		cache.open(new File(strings[1]).toURI()).close();

		URI uri1 = new File(strings[6]).toURI().resolve(strings[5]);
		System.out.println(uri1);
		// A relative URI made from only a path and a query, with no scheme, authority or fragment.
		URI uri2 = new URI(null, null, strings[0], strings[7], null);
		if (Environment.getValue() == null) {
			// Resolves the relative URI against uri1 and prints the result, its path, and whether
			// that path is absolute as a File.
			uri2 = uri1.resolve(uri2);
			System.out.println(uri2);
			System.out.println(uri2.getPath());
			File file1 = new File(uri2.getPath());
			System.out.println(file1.isAbsolute());
		}

		else {
			uri2 = uri1.resolve(uri2);
			System.out.println(uri2);
			System.out.println(uri2.getPath());
			File file1 = new File(uri2.getPath());
			System.out.println(file1.isAbsolute());

			NodeHolder.setInstances(new NodeHolder[4]);
		}

	}

}
