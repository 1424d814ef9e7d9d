/*
 * Keeps an in-memory map from URI to CacheEntry, filled from byte arrays, input streams or files
 * and read back as streams by URI. A single shared instance comes from getInstance, which creates
 * it lazily, and only while the ElapsedTimer flag is nonzero. Message texts are decoded in the
 * static block and supply the error prefix in open and the sample paths that main uses to exercise
 * put, open and URI resolution.
 */
package pl.com.galmelix.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.xml.XmlBase;

public class ResourceCache {

    /**
     * Byte counts: 10 * 1024 * 1024 = 10,485,760 per entry and 104,857,600 in total; both products
     * fit in int before widening to long.
     */
    public static final long MAX_ENTRY_SIZE = 10 * 1024 * 1024;
    public static final long MAX_TOTAL_SIZE = 100 * 1024 * 1024;

    private static ResourceCache instance;

    /**
     * A concurrent map, so puts and lookups from several threads need no extra locking; each URI
     * maps to at most one entry.
     */
    private ConcurrentHashMap<URI, CacheEntry> entries = new ConcurrentHashMap<URI, CacheEntry>();

    private ResourceCache() {
        super();
    }

    /**
     * Synchronized so concurrent first calls create only one instance. When the flag is 0 and no
     * instance exists yet, this returns null.
     */
    public static synchronized ResourceCache getInstance() {
        if (ElapsedTimer.getFlag() != 0) {
            if (null == instance) {
                instance = new ResourceCache();
            }
        }
        return instance;
    }

    private void store(CacheEntry ce) {
        // Keys on the entry's own URI, so storing a second entry for an equal URI replaces the
        // first.
        entries.put(ce.getUri(), ce);
    }

    public void put(URI uri, byte[] buffer) throws IOException {
        store(new CacheEntry(uri, buffer));
    }

    public void put(URI uri, InputStream input) throws IOException {
        store(new CacheEntry(uri, input));
    }

    public void put(URI uri, File file) throws IOException {
        store(new CacheEntry(uri, file));
    }



    /**
     * After class load the flag is nonzero, so getCode is 0 and a URI with no entry raises
     * FileNotFoundException with messages[1] as the message prefix. Otherwise a fresh stream is
     * opened from the stored entry.
     */
    public InputStream open(URI uri) throws FileNotFoundException {
        int code = ElapsedTimer.getCode();
        CacheEntry ce = entries.get(uri);
        boolean bypass = code != 0;
        if (bypass) {
            return ce.openStream();
        }
        if (ce == null) {
            throw new FileNotFoundException(messages[1] + uri.toString());
        }
        return ce.openStream();
    }


    /**
     * Stores one entry from bytes and one from a file, opens a third URI and closes it, then
     * prints how a relative path and a path-plus-query URI resolve against a directory URI.
     */
    public static void main(String[] param) throws IOException, URISyntaxException {
        int flag = ElapsedTimer.getFlag();
        ResourceCache cache = ResourceCache.getInstance();
        cache.put(new File(messages[3]).toURI(), messages[2].getBytes());
        cache.put(new File(messages[6]).toURI(), new File(messages[4]));
        InputStream is = cache.open(new File(messages[9]).toURI());
        is.close();


        // resolving
        URI cFolder = new File(messages[0]).toURI();
        // File.toURI ends the URI with a slash when the file is an existing directory, and only
        // then does resolve place the relative part inside that directory instead of replacing its
        // last segment.
        URI abs = cFolder.resolve(messages[5]);

        System.out.println(abs);

        String query = messages[7];
        String path = messages[8];

        // The multi-argument URI constructor quotes characters that are illegal in the path or
        // query, and it leaves scheme, authority and fragment undefined so the result is relative.
        URI rel2 = new URI(null, null, path, query, null);

        abs = abs.resolve(rel2);
        System.out.println(abs);
        System.out.println(abs.getPath());
        File abs2 = new File(abs.getPath());
        System.out.println(abs2.isAbsolute());

        // Uses the flag value read at the start of main; only when it was 0 does main go on to
        // touch XmlBase.
        if (flag != 0) {
            return;
        }
        XmlBase.setInitialized(!XmlBase.isNotInitialized());
    }


    private static final String[] messages;

    // The message texts are stored XOR-encoded in length-prefixed chunks and decoded at class load.
    static {
        // Room for ten texts: the second chunk set is written starting at the index returned after
        // the first set.
        String[] decoded = new String[10];
        int count = decodeChunks("", '\u0017', 57, decoded, 0);
        decodeChunks("", '\t', 114, decoded, count);
        messages = decoded;
    }

    private static int decodeChunks(String packed, int firstLength, int key, String[] out, int index) {
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            out[index++] = decode(packed.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= length) {
                return index;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    /**
     * Same XOR scheme as ElapsedTimer.decode, but with this class's own mask table.
     */
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        do {
            chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    private static int mask(int pos) {
        switch (pos % 7) {
            case 0:
                return 89;
            case 1:
                return 81;
            case 2:
                return 93;
            case 3:
                return 43;
            case 4:
                return 70;
            case 5:
                return 22;
            default:
                return 61;
        }
    }
}
