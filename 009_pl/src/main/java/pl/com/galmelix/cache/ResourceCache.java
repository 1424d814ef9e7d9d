/*
 * Keeps one process-wide, in-memory map from URI to cache entries built from bytes, a stream or a
 * file, and opens a stream on a stored entry. getInstance creates the single instance lazily.
 * Every put overload goes through store, so a later put for the same URI replaces the earlier
 * entry. A table of strings decoded at class load supplies the not-found message and the sample
 * paths that main stores, opens and resolves.
 */
package pl.com.galmelix.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.xml.AbstractXmlNode;

public class ResourceCache {
    /**
     * 10 MiB, that is 10 × 1024 × 1024 bytes.
     */
    public static final long MAX_ENTRY_SIZE = 10485760L;

    /**
     * 100 MiB, ten times the per-entry limit.
     */
    public static final long MAX_TOTAL_SIZE = 104857600L;

    private static ResourceCache instance = null;

    /**
     * A concurrent map lets open and store run without locking the whole cache.
     */
    private ConcurrentHashMap<URI, CacheEntry> entries;

    private static final String[] strings;

    // Builds the string table from the encoded constants at class load.
    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\t';
        int pos = -1;
        outer:
        while (true) {
            // The first block of data is decoded with key 21; the second uses key 105.
            int key = 21;
            pos++;
            // Each chunk is preceded by one char that gives its length; pos starts just past that
            // char.
            String chunk = data.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 124;
                            break;
                        case 1:
                            mask = 95;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 80;
                            break;
                        case 4:
                            mask = 43;
                            break;
                        case 5:
                            mask = 5;
                            break;
                        default:
                            mask = 89;
                            break;
                    }
                    // Each char is XORed with the block's key combined with a mask chosen by its
                    // position modulo 7.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // Mode -1 reads the first block and then switches to the second; mode 0 reads the
                // second block and leaves the outer loop once it is used up.
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        // Once the first block is used up, decoding moves on to the second block
                        // with a new first chunk length.
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = '\u0012';
                        pos = -1;
                        break;
                }
                key = 105;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
        strings = decoded;
    }

    private ResourceCache() {
        entries = new java.util.concurrent.ConcurrentHashMap<URI, CacheEntry>();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The instance is
     * created and returned only while CacheUtils' shared array is null; otherwise the field is
     * returned as it stands.
     */
    public static synchronized ResourceCache getInstance() {
        String[] flags = CacheUtils.getStrings();
        ResourceCache result = instance;
        if (flags == null) {
            if (result == null) {
                instance = new ResourceCache();
            }
            result = instance;
        }
        return result;
    }

    private void store(CacheEntry e) {
        // Keyed by the entry's own URI, so any earlier entry for that URI is replaced.
        entries.put(e.getUri(), e);
    }

    public void put(URI u, byte[] b) throws IOException {
        store(new CacheEntry(u, b));
    }

    public void put(URI u, InputStream s) throws IOException {
        store(new CacheEntry(u, s));
    }

    public void put(URI u, File f) throws IOException {
        store(new CacheEntry(u, f));
    }

    public InputStream open(URI u) throws FileNotFoundException {
        String[] flags = CacheUtils.getStrings();
        CacheEntry e = entries.get(u);
        // The not-found exception is raised only when the shared array is null and no entry is
        // stored; its message is a decoded prefix followed by the URI.
        if (flags == null && e == null) {
            throw new FileNotFoundException(strings[8] + u.toString());
        }
        return e.openStream();
    }

    public static void main(String[] args) throws IOException, URISyntaxException {
        ResourceCache root = ResourceCache.getInstance();

        root.put(new File(strings[4]).toURI(), strings[5].getBytes());

        root.put((new File(strings[2])).toURI(), new File(strings[1]));

        root.open(new File(strings[7]).toURI()).close();

        URI placeholder = new File(strings[9]).toURI();
        // Resolves a relative reference against a file URI, so it lands in that file's directory.
        URI specImage = placeholder.resolve(strings[6]);

        String[] flags = CacheUtils.getStrings();

        System.out.println(specImage);

        // This URI carries only a path and a query, so resolving it against specImage keeps
        // specImage's scheme and treats the path relative to it.
        URI uri = specImage.resolve(new URI(null, null, strings[0], strings[3], null));
        System.out.println(uri);
        System.out.println(uri.getPath());

        File file = new File(uri.getPath());

        System.out.println(file.isAbsolute());

        if (flags != null) {
            AbstractXmlNode.setBaseUri("");
        }
    }
}
