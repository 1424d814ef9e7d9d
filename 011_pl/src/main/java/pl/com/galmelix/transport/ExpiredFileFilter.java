/*
 * Directory filter used when cleaning old cache directories. It accepts directories whose names
 * start with a prefix built at class load and that are not the current session directory. They
 * must also have been last modified before the cutoff given to the constructor. When DataReader
 * reports a bypass, every directory is accepted.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

final class ExpiredFileFilter implements FileFilter {
	final Date cutoff;
	private static final String prefix;

	// Decodes the directory name prefix.
	static {
		char[] chars = "".toCharArray();
		int charCount = chars.length;
		int index = 0;
		int mask = 76;
		int checkEnd;
		// Each pass XORs one character and then returns here to check whether index has reached
		// the length.
		if (charCount <= 1) {
			checkEnd = 0;
		} else {
			checkEnd = 1;
		}
		while (true) {
			if (checkEnd == 0) {
				int currentMask = mask;
				char[] target = chars;
				int position = index;
				while (true) {
					char current = target[position];
					int salt;
					switch (index % 7) {
						case 0:
							salt = 41;
							break;
						case 1:
							salt = 83;
							break;
						case 2:
							salt = 118;
							break;
						case 3:
							salt = 57;
							break;
						case 4:
							salt = 85;
							break;
						case 5:
							salt = 21;
							break;
						default:
							salt = 21;
							break;
					}
					// The key is mask ^ salt, and salt cycles on index % 7; for index 0 that is 76
					// ^ 41 = 101.
					target[position] = (char) (current ^ (currentMask ^ salt));
					index++;
					if (mask != 0) {
						break;
					}
					currentMask = mask;
					target = chars;
					position = mask;
				}
				checkEnd = 1;
				continue;
			}
			if (charCount <= index) {
				prefix = new String(chars).intern();
				break;
			}
			checkEnd = 0;
		}
	}

	ExpiredFileFilter(Date cutoff) {
		this.cutoff = cutoff;
	}

	@Override
	public boolean accept(File f) {
		boolean dataReaderState = DataReader.isBypassed();
		Date lastModify = new Date(f.lastModified());
		boolean dir = f.isDirectory();
		if (dataReaderState) {
			return dir;
		}
		if (dir) {
			String name = f.getName();
			dir = name.startsWith(prefix);
			if (dir) {
				name = f.getName();
				String sessionName = TransportCache.getSessionDir().getName();
				// The comparison ignores case, so the live session directory is never accepted for
				// deletion.
				dir = name.equalsIgnoreCase(sessionName);
				if (!dir) {
					// An older directory with the prefix is accepted; a newer one falls through to
					// false.
					dir = lastModify.before(cutoff);
					if (dir) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
