/*
 * Keeps resources cached as files in a session directory under a cache root, which sits in a
 * directory named by a system property. Class loading decodes the string table, builds the root
 * and an initial session directory, and deletes stale session directories left by earlier runs.
 * Enabling creates a session directory named with a random UUID; disabling clears the map and
 * deletes that directory's files. newCacheFile records each URI-to-file mapping, isCached evicts
 * stale or vanished entries, and evict deletes the file.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class TransportCache {

    /**
     * Age limit for both isCached and purgeStale; with 3, a file last modified more than three
     * minutes ago counts as stale.
     */
    private static int maxAgeMinutes = 3;
    
    private static boolean enabled = false;

    private static File cacheRoot;

    private static File sessionDir;
    
    /**
     * Maps each resource URI to the file newCacheFile chose for it. An entry can outlive its file,
     * which is why isCached checks existence.
     */
    private static HashMap<URI, File> cachedFiles;

    private static final String[] strings;
    
    static {
        // The string table is stored as length-prefixed chunks in two pools, each pool with its own XOR key.
        String[] decoded = new String[7];
        int count = 0;
        String pool = "";
        int poolLength = "".length();
        int chunkLength = 17;
        int pos = -1;
        int key = 17;
        boolean lastPool = false;
        while (true) {
            pos++;
            // The first pool is decoded with key 17, then the loop switches to the second pool
            // with key 66 and stops when that pool runs out. Strings land in decoded in order, so
            // the later indexes come from the second pool.
            decoded[count++] = decode(pool.substring(pos, pos + chunkLength), key);
            if ((pos += chunkLength) < poolLength) {
                chunkLength = pool.charAt(pos);
                continue;
            }
            if (lastPool)
                break;
            pool = "";
            poolLength = "".length();
            chunkLength = 6;
            pos = -1;
            key = 66;
            lastPool = true;
        }
        strings = decoded;

    	cachedFiles = new HashMap<URI, File>();
        // Runs after decoding because it needs the table. purgeStale also runs here, so the
        // cleanup happens once per class load, before any caller can use the cache.
        cacheRoot = new File(System.getProperty(strings[6]), strings[3]);
        // This initial session directory is only a File and is not created here; createSessionDir
        // replaces it with a UUID-named one when caching is enabled.
        sessionDir = new File(cacheRoot, strings[2]);
        purgeStale();
    }

    /**
     * Uses its own seven-step mask cycle combined with the per-pool key, so the same chunk decodes
     * differently under keys 17 and 66.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0: mask = 31; break;
                case 1: mask = 51; break;
                case 2: mask = 19; break;
                case 3: mask = 86; break;
                case 4: mask = 53; break;
                case 5: mask = 79; break;
                default: mask = 41; break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public synchronized static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean aValue) {
        System.out.println(strings[4] + aValue);
        // clearCache runs before enabled becomes false, because it does nothing unless caching is
        // enabled. delete() then removes the session directory only if it is now empty.
        if (!aValue && enabled) {
        	clearCache();
        	sessionDir.delete();
        }
        // Enabling when already enabled keeps the current session directory; only a change from
        // false to true makes a new one.
        if (aValue && !enabled) {
        	createSessionDir();        
        }
        enabled = aValue;
    }

    public synchronized static void createSessionDir() {
        // The random UUID makes each session directory name unique, which lets StaleFileFilter
        // tell the current directory from leftovers.
        File sessionDir = new File(cacheRoot, strings[5]
                + UUID.randomUUID().toString().replaceAll("", ""));
        
        // mkdirs also creates cacheRoot if it is missing; its result is not checked.
        sessionDir.mkdirs();
        
        TransportCache.sessionDir = sessionDir;
    }

    /**
     * Only chooses and records the file; the caller writes it. The name is derived from the URI
     * string and URL-encoded so it forms a single path segment. A repeated URI replaces the
     * earlier mapping without deleting the old file.
     */
    public static File newCacheFile(URI anUri) {
        File cacheFile = null;
    	System.out.println(strings[0] + anUri.toString());
        try {
            String resName = anUri.toString();
            int k = resName.lastIndexOf("");
            resName = resName.substring(k+1);
            cacheFile = new File(sessionDir, URLEncoder.encode(resName, strings[1]));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        cachedFiles.put(anUri, cacheFile);
        return cacheFile;
    }

    private static boolean deleteFile(File aFile) {
        try {
        	return aFile.delete();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public static void evict(URI anUri) {
    	if (!cachedFiles.containsKey(anUri))
    		return;
    	// The mapping is removed before the delete, so the entry is gone even if the delete fails.
    	File file = cachedFiles.remove(anUri);
    	if (file.exists()) {
    		deleteFile(file);
    	}
    }
    
    public static File getCachedFile(URI anUri) {
    	return cachedFiles.get(anUri);    	
    }
    
    
    /**
     * Uses the same cutoff as purgeStale. A file that no longer exists, or was modified more than
     * maxAgeMinutes ago, is evicted, so the answer comes from the map afterwards. For example,
     * with the 3-minute limit, a file written 5 minutes ago is deleted and false is returned.
     */
    public static boolean isCached(URI anUri) {
    	if (cachedFiles.containsKey(anUri)) {
    		Date cutoff = getCutoffDate();
    		File aFile = cachedFiles.get(anUri);
    		if (aFile.exists()) {
	    		Date fileDate = new Date(aFile.lastModified());
	    		if (fileDate.before(cutoff))
	    			evict(anUri);
    		} else
    			evict(anUri);
    	}
    	return cachedFiles.containsKey(anUri);
    }
    
    public static synchronized void clearCache() {
    	if (!enabled) 
    		return;
    	cachedFiles.clear();
    	// Deletes only the direct entries of the session directory; a subdirectory that still has
    	// content fails to delete and stays.
    	File[] files = sessionDir.listFiles();
        if (files == null)
            return;
        for (File file: files) {
        	deleteFile(file);
        }
    }
    
    private static Date getCutoffDate() {
        Calendar cutOff = Calendar.getInstance();
        cutOff.add(Calendar.MINUTE, -maxAgeMinutes);
        return cutOff.getTime();
    }
    
    /**
     * A null cutoff deletes every file given; purgeStale uses this to remove the directories
     * themselves after emptying them.
     */
    private static void deleteOlderThan(File[] files, Date cutoff) {
        if (files == null) 
        	return;  
        for (File file: files) {
            Date fileDate = new Date(file.lastModified());
            if (cutoff == null || fileDate.before(cutoff)) {
            	deleteFile(file);
            }
        }
    }

    /**
     * First empties each stale session directory of files older than the cutoff, then deletes
     * those directories. A directory still holding newer files stays, because File.delete fails on
     * a non-empty directory.
     */
    private static void purgeStale() {
    	Date cutoff = getCutoffDate();
    	StaleFileFilter filter = new StaleFileFilter(cutoff);
        File[] files = cacheRoot.listFiles(filter);
        if (files == null)
            return;
        for (File sessionsDir: files) {
        	deleteOlderThan(sessionsDir.listFiles(), cutoff);
        }
        deleteOlderThan(files, null);
    }
    
    /**
     * StaleFileFilter reads this to skip the active session. When purgeStale runs from the static
     * block, it is still the uncreated initial directory.
     */
    static File getSessionDir() {
        return sessionDir;
    }
}
