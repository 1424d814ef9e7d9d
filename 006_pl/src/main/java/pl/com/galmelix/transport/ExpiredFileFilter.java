/*
 * File filter that picks expired cache session directories for cleanup, checking each against a
 * fixed name prefix, the current session directory and a cutoff date given at construction.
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

	/**
	 * Accepts directories whose name starts with the prefix, which are not
	 * the current cache session directory and are older than the cutoff.
	 *
	 * return If accepted.
	 */
	@Override
	public boolean accept(File pathname) {
		int[] flags = DataReader.getFlags();
		Date fileDate = new Date(pathname.lastModified());
		
		boolean accepted = pathname.isDirectory();
		if(flags != null) {
			if(!accepted)
				return false;
			if(!pathname.getName().startsWith(prefix))
				return false;
			if(pathname.getName().equalsIgnoreCase(TempFileCache.getSessionDirectory().getName()))
				return false;
			// After the name checks, a directory passes only if last modified strictly before the
			// cutoff; when getFlags returns null, any directory passes.
			accepted = fileDate.before(cutoff);
		}
		
		return accepted;
	}

	static {
		// The prefix is built once at class load: each character is XOR-ed with 14 combined with a
		// mask chosen by its position modulo 7.
		char[] tableDefs = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch(i % 7) {
			case 0:
				mask = 14;
				break;
			case 1:
				mask = 57;
				break;
			case 2:
				mask = 78;
				break;
			case 3:
				mask = 28;
				break;
			case 4:
				mask = 13;
				break;
			case 5:
				mask = 1;
				break;
			default:
				mask = 31;
				break;
			}
			tableDefs[i] = (char) (tableDefs[i] ^ (14 ^ mask));
			i++;
		} while(i < tableDefs.length);

		prefix = new String(tableDefs).intern();
	}
}
