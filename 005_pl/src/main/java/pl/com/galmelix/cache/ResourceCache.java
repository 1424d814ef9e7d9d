package pl.com.galmelix.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton class managing cached resources, caches stream or file resources.
 * Small streams are cached in the memory for quick access, big streams are
 * inbuffered to temp files. Their content may be loaded and unloaded dynamically.
 */
public class ResourceCache {
	/** Max size for a buffer to be loaded into memory ({@value}) */
	public static final long MAX_DATA_SIZE = 1024*1024*10;

	/** TODO. Max size of a file to be saved in cache ({@value}) */
	public static final long MAX_FILE_SIZE = 1024*1024*100;

	/** Caches the resources */
	private ConcurrentHashMap<URI, CachedResource> cache;

	private static ResourceCache instance;

	private ResourceCache() {
		cache = new ConcurrentHashMap<>();
	}

	/**
	 * Return the singleton.
	 *
	 * @return existent instance or a newly created one
	 */
	public static synchronized ResourceCache getInstance() {
		if (instance == null)
			instance = new ResourceCache();
		return instance;
	}

	/**
	 * Stores the resource info, overriding an existing entry for the same URI.
	 * @param cachedResource
	 */
	private void store(CachedResource cachedResource) {

		cache.put(cachedResource.getUri(), cachedResource);
	}

	/**
	 * Creates a new resource out of existing data.
	 *
	 * @param bytes raw data
	 * @throws IOException if could not create temp file to write data
	 */
	public void cacheBytes(URI uri, byte[] bytes) throws IOException {
		CachedResource cachedResource = new CachedResource(uri, bytes); // throws IOException, if failed
		store(cachedResource);
	}

	/**
	 * Reads the data from the underlying stream and asseses it. Big data
	 * is buffered in the temp file, underlying stream is closed.
	 *
	 * @param uri resource URI
	 * @param stream resource binary data stream
	 * @throws IOException if failed to handle the data
	 */
	public void cacheStream(URI uri, InputStream stream) throws IOException {

		CachedResource cachedResource = new CachedResource(uri, stream); // throws IOException, if failed
		store(cachedResource);
	}

	public void cacheFile(URI uri, File file) throws IOException {
		CachedResource cachedResource = new CachedResource(uri, file); // throws IOException, if failed
		store(cachedResource);
	}

	/**
	 * Gets input stream to access the resource data <b>only after</b> it was cached.
	 * Close the stream if necessary.
	 *
	 * @param uri identifies target resource to lookup
	 * @return newly created input stream for this URI, or null if the resource
	 * file could not be opened
	 * @throws FileNotFoundException if not {@link #cacheBytes(URI, byte[])},
	 * {@link #cacheStream(URI, InputStream)} or {@link #cacheFile(URI, File)} prior to this call
	 */
	public InputStream openStream(URI uri) throws FileNotFoundException {
		CachedResource cachedResource = cache.get(uri);
		if (cachedResource == null)
			throw new FileNotFoundException(strings[6] + uri.toString());
		InputStream stream = cachedResource.openStream();
		return stream;
	}

	/**
	 * TEST!
	 *
	 * @param args
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException, URISyntaxException {
		ResourceCache cache = ResourceCache.getInstance();
		cache.cacheBytes(new File(strings[1]).toURI(), strings[2].getBytes());

		File target = new File(strings[3]);
		cache.cacheFile(target.toURI(), new File(strings[8]));
		InputStream stream = cache.openStream(new File(strings[5]).toURI());
		stream.close();

		// uri resolution
		URI base = new File(strings[4]).toURI().resolve(strings[0]);
		System.out.println(base);
		URI ref = base.resolve(new URI(null, null, strings[9], strings[7], null));
		System.out.println(ref);
		System.out.println(ref.getPath());
		File file = new File(ref.getPath());
		System.out.println(file.isAbsolute());
	}

	private static final String[] strings;

	// the string constants are stored encoded, in two parts of length-prefixed chunks
	static {
		String[] decoded = new String[10];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\b';
		int index = -1;
		int seed = 35;
		boolean secondPart = false;
		while (true) {
			index++;
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 61;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 7;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 22;
					break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((index += chunkLength) < length) {
				chunkLength = encoded.charAt(index);
				continue;
			}
			if (secondPart)
				break;
			encoded = "";
			length = encoded.length();
			chunkLength = '&';
			index = -1;
			seed = 109;
			secondPart = true;
		}
		strings = decoded;
	}
}
