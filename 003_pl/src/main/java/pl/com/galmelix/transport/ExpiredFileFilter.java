package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 * Accepts outdated session directories in the cache directory: directories
 * whose name starts with the session prefix, which are not the current
 * session directory and whose modification date is before the cutoff date.
 * 
 */
final class ExpiredFileFilter implements FileFilter {

	private static final String prefix;

	final Date cutoff;

	ExpiredFileFilter(Date cutoff) {
		super();
		this.cutoff = cutoff;
	}

	@Override
	public boolean accept(File pathname) {

		Date modDate = new Date(pathname.lastModified());
		int state = DataReader.getState(); 
		
		if (state != 0) {return pathname.isDirectory();}

		else if (!pathname.isDirectory()) {return false;}

		else if (!pathname.getName().startsWith(prefix)) {return false;}

		else if (pathname.getName().equalsIgnoreCase(TransportCache
				.getSessionDir().getName())) {
			return false;
		}

		else {return modDate.before(cutoff);}
	}

	private static String decodePrefix() {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 113;
				break;
			case 1:
				mask = 78;
				break;
			case 2:
				mask = 71;
				break;
			case 3:
				mask = 1;
				break;
			case 4:
				mask = 81;
				break;
			case 5:
				mask = 81;
				break;
			default:
				mask = 107;
				break;
			}
			chars[i] = (char) (chars[i] ^ (61 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	static {

			prefix = decodePrefix();

	}

}
