/*
 * Picks leftover session directories for TransportCache.purgeStale. A file passes only if it is a
 * directory, its name starts with the decoded prefix, its name differs from the current session
 * directory's name ignoring case, and it was last modified before the cutoff.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

final class StaleFileFilter implements FileFilter {
    /**
     * Fixed at construction, so one filter applies the same age limit to every file it tests.
     */
    final Date cutoff;

	private static final String namePrefix;
		
	static {
	// The prefix is stored XOR-masked.
	char[] chars = "".toCharArray();
	int i = 0;
	do {
	    int mask;
	    switch (i % 7) {
	        case 0: mask = 32; break;
	        case 1: mask = 111; break;
	        case 2: mask = 2; break;
	        case 3: mask = 6; break;
	        case 4: mask = 24; break;
	        case 5: mask = 54; break;
	        default: mask = 111; break;
	    }
	    chars[i] = (char) (chars[i] ^ (27 ^ mask));
	    i++;
	} while (i < chars.length);
	namePrefix = new String(chars).intern();
	}

    StaleFileFilter(Date cutoff) {
        this.cutoff = cutoff;
    }

    @Override
    public boolean accept(File file) {  
        Date mtime = new Date(file.lastModified());
        return file.isDirectory() &&
        	   file.getName().startsWith(namePrefix) &&
               !file.getName().equalsIgnoreCase(TransportCache.getSessionDir().getName())
               && mtime.before(cutoff);
    }
}
