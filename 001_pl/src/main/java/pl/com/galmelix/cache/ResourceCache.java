/*
 * Process-wide registry that maps URIs to CacheEntry objects. Each store overload wraps its input
 * in a CacheEntry, which decides between memory and a temp file, and registers it. openStream
 * looks up the entry by the same URI. main drives this flow with values from the decoded string
 * table and prints how a URI resolves against a base directory.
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
	 * 10 * 1024 * 1024 = 10485760 bytes; CacheEntry moves content larger than this to a temporary
	 * file.
	 */
	public static final long sizeLimit = 10 * 1024 * 1024;
	public static final long largeSizeLimit = 100 * 1024 * 1024;

	private static ResourceCache instance = null;
	
	private ResourceCache() {}
	
	/**
	 * Concurrent map, so stores and lookups from several threads need no extra lock; storing the
	 * same URI again replaces the earlier entry.
	 */
	private ConcurrentHashMap<URI, CacheEntry> entries = new ConcurrentHashMap<>();
	private static final String[] STRINGS;

	// decodes the packed string tables
	static {
		// Decodes two packed sources in turn into one array of 10: the first with seed 22 and
		// first chunk length 16, the second with seed 123 and first chunk length 8.
		String[] strings = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 16;
		int index = -1;
		int seed = 22;
		boolean second = false;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				chars[pos] = (char) (chars[pos] ^ (seed ^ keyAt(pos)));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			index += chunkLength;
			if (index < packedLength) {
				chunkLength = packed.charAt(index);
			} else if (!second) {
				second = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 8;
				index = -1;
				seed = 123;
			} else {
				break;
			}
		}
		STRINGS = strings;
	}

	private static int keyAt(int pos) {
		switch (pos % 7) {
			case 0: return 60;
			case 1: return 9;
			case 2: return 64;
			case 3: return 78;
			case 4: return 99;
			case 5: return 72;
			default: return 67;
		}
	}

	/**
	 * Synchronized so two threads calling at once cannot each create an instance; the instance is
	 * created on first use.
	 */
	public static synchronized ResourceCache getInstance() {
		if(instance == null)
			instance = new ResourceCache();
		return instance;
	}

	private void register(CacheEntry declaration) {
		entries.put(declaration.getLocation(), declaration);
	}
	
	public void store(URI location, byte[] bytes) throws IOException {
		register(new CacheEntry(location, bytes));
	}

	public void store(URI location, InputStream input) throws IOException {
		register(new CacheEntry(location, input));
	}

	public void store(URI location, File file) throws IOException {
		register(new CacheEntry(location, file));
	}

	public InputStream openStream(URI location) throws FileNotFoundException {
		CacheEntry entry = entries.get(location);
		// An unknown URI fails with a message made from a table prefix plus the URI. A known entry
		// can still return null if its file is gone.
		if(entry == null) throw new FileNotFoundException(STRINGS[6] + location.toString());
		
		return entry.openStream();
	}
	
	public static void main(String[] args) throws IOException, URISyntaxException {
		ResourceCache cache = ResourceCache.getInstance();
		
		String domain = STRINGS[9];
		String location = STRINGS[1];
		
		// Stores a byte array, which stays in memory because it is far below sizeLimit.
		cache.store(new File(location).toURI(), domain.getBytes());

		location = STRINGS[0];
		// The File overload keeps a reference to the given file and reads its size at once, so
		// that file must already exist.
		cache.store(new File(location).toURI(), new File(STRINGS[3]));

		location = STRINGS[2];
		// This lookup throws unless this URI equals one of the two stored above.
		InputStream xinput = cache.openStream(new File(location).toURI());
		xinput.close();
		
		URI cwdPath = new File(STRINGS[7]).toURI().resolve(STRINGS[8]);
		
		System.out.println(cwdPath);
		// The five-argument URI constructor takes scheme, authority, path, query and fragment.
		// Here only the path and query are set, giving a relative URI that resolve() joins to
		// cwdPath.
		URI uri = cwdPath.resolve(new URI(null, null, STRINGS[5], STRINGS[4], null));
		System.out.println(uri);
		System.out.println(uri.getPath());
		
		File f = new File(uri.getPath());
		System.out.println(f.isAbsolute());
	}
}
