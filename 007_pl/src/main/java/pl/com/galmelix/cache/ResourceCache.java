/*
 * Keeps a process-wide map from URI to CachedResource, reached through the lazily created
 * singleton that getInstance returns. Each put overload wraps its input in a CachedResource, and
 * open looks up the URI and returns that entry's stream. main stores two entries, opens and closes
 * one stream, then resolves relative URIs against a file URI and prints the results.
 */
package pl.com.galmelix.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.xml.XmlNodeBase;

public class ResourceCache {

    // Entries larger than this are spooled to a temporary file
    public static final long MAX_ENTRY_BYTES = 10 * 1024 * 1024L; // bytes
    // 100 MB
    public static final long MAX_TOTAL_BYTES = 100 * 1024 * 1024L;
    /**
     * A concurrent map, so puts and opens from different threads need no extra locking; a later
     * put for the same URI replaces the earlier entry.
     */
    private ConcurrentHashMap<URI, CachedResource> entries = new ConcurrentHashMap<URI, CachedResource>();
    private static ResourceCache instance;

    // Per-position XOR mask of the packed string tables
    private static final int[] MASK = { 65, 92, 86, 71, 99, 22, 30 };
    private static final String[] strings;

    static {
        // Decodes two packed tables the same way CachedResource does, each with its own first
        // chunk length and key, filling the ten slots in order.
        String[] decoded = new String[10];
        int count = 0;
        String[] packed = { "", "" };
        int[] firstChunk = { 15, 8 };
        int[] keys = { 38, 61 };
        for (int part = 0; part < packed.length; part++) {
            int pos = 0;
            int chunk = firstChunk[part];
            while (true) {
                char[] chars = packed[part].substring(pos, pos + chunk).toCharArray();
                int j = 0;
                do {
                    chars[j] = (char) (chars[j] ^ (keys[part] ^ MASK[j % 7]));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunk;
                if (pos >= packed[part].length())
                    break;
                // each following chunk is preceded by its length
                chunk = packed[part].charAt(pos++);
            }
        }
        strings = decoded;
    }

    /**
     * Private, so getInstance is the only way to obtain a cache.
     */
    private ResourceCache() {}

    // Lazily created shared instance
    public static synchronized ResourceCache getInstance() {
    	String context = IoUtil.getContext();
    	if(context == null)
    		if(instance == null)
    			instance = new ResourceCache();
    	
    	return instance;
    }

    private void register(CachedResource entry) {
        entries.put(entry.getUri(), entry);
    }

    public void put(URI uri, byte[] data) throws IOException {
        register(new CachedResource(uri, data));
    }

    public void put(URI uri, InputStream data) throws IOException {
        register(new CachedResource(uri, data));
    }

    public void put(URI uri, File data) throws IOException {
        register(new CachedResource(uri, data));
    }
    
    public InputStream open(URI uri) throws FileNotFoundException {
        String context = IoUtil.getContext();
        CachedResource entry = entries.get(uri);
        // An unknown URI is reported as a FileNotFoundException with the URI appended to the
        // message.
        if(context == null && entry == null)
            throw new FileNotFoundException(strings[7] + uri.toString());
        return entry.openStream();
    }

	public static void main(String[] args) throws IOException, URISyntaxException {
		ResourceCache rc = getInstance();
		String s = strings[4];
		rc.put(new File(strings[0]).toURI(), s.getBytes());
		rc.put(new File(strings[6]).toURI(), new File(strings[9]));
		InputStream d = rc.open(new File(strings[1]).toURI());
		d.close();
		
		URI bas = new File(strings[3]).toURI();
		String context = IoUtil.getContext();
		
		// resolve follows RFC 3986, so a relative path replaces everything after the base URI's
		// last slash.
		URI rel = bas.resolve(strings[8]);
		System.out.println(rel);
		
		//URI(scheme, authority, path, query, fragment)
		rel = rel.resolve(new URI(null,null,strings[2],strings[5],null));
		System.out.println(rel);
		
		System.out.println(rel.getPath());
		File ff=new File(rel.getPath());
		System.out.println(ff.isAbsolute());
		if(context != null)
			XmlNodeBase.setContext("");
	}
}
