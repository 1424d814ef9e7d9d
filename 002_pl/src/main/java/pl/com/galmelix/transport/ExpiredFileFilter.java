/*
 * Picks stale cache directories for purging: a file passes only if it is a directory, its name
 * starts with the prefix, it is not the current session directory, and it was last modified before
 * the cutoff.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

final class ExpiredFileFilter implements FileFilter {
	final Date cutoff;
	private static final String prefix;

	ExpiredFileFilter(Date cutoff) {
		this.cutoff = cutoff;
	}

	@Override
	public boolean accept(File file) {
		Date fileModDate = new Date(file.lastModified());
		// The name check ignores case, so this filter never passes the live session directory,
		// however old it is.
		return (file.isDirectory()) && (file.getName().startsWith(prefix))
				&& (!file.getName().equalsIgnoreCase(TempFileCache.getSessionDir().getName()))
				&& (fileModDate.before(this.cutoff));
	}

	// decodes the directory name prefix
	static {
		char[] chars = "".toCharArray();
		int j = 0;
		do {
			int mask;
			// The mask repeats every seven characters.
			switch (j % 7) {
				case 0:
					mask = 108;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 22;
					break;
				case 3:
					mask = 15;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 10;
					break;
			}
			chars[j] = (char) (chars[j] ^ (73 ^ mask));
			j++;
		} while (j < chars.length);
		prefix = new String(chars).intern();
	}
}
