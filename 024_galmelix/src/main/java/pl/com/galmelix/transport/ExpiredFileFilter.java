/*
 * Picks out stale folders for TempFileCache.purgeStale. A folder passes only if it is a directory,
 * its name starts with dirName and it is not the current session folder. Its last-modified time
 * must also be before the cutoff fixed at construction.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

final class ExpiredFileFilter implements FileFilter {

	final Date cutoff;
	/**
	 * Computed once when the class loads and used as the required name prefix.
	 */
	private static final String dirName = decode("", 113);

	// XOR-decodes a single obfuscated string
	private static String decode(String text, int seed) {
		char[] chars = text.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 120;
				break;
			case 2:
				key = 98;
				break;
			case 3:
				key = 34;
				break;
			case 4:
				key = 51;
				break;
			case 5:
				key = 12;
				break;
			default:
				key = 52;
				break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	ExpiredFileFilter(Date cutoff) {
		this.cutoff = cutoff;
	}

	@Override
	public boolean accept(File f) {
		boolean test = false;
		Date modified = new Date(f.lastModified());
		boolean accept = f.isDirectory() && !test;
		if (accept && !test) {
			accept = f.getName().startsWith(dirName);
		}
		if (accept && !test) {
			// The name check ignores case, and it keeps the live session folder from being purged.
			accept = !f.getName()
					.equalsIgnoreCase(TempFileCache.getSessionDir().getName());
		}
		if (!test) {
			// lastModified gives 0 for a missing file, so such an entry counts as older than any
			// later cutoff.
			accept = accept && modified.before(cutoff);
		}
		if (test) {
			accept = true;
		}
		return accept;
	}

}
