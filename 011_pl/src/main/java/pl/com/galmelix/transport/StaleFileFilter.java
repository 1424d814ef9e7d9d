/*
 * Picks directories for purging: with a mode set, it accepts directories named with namePrefix and
 * modified before the cutoff, except TempFileCache's current session directory.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

final class StaleFileFilter implements FileFilter {
	final Date cutoff;	
	
	StaleFileFilter(Date cutoff) {
			super();
			this.cutoff = cutoff;					
	}

	@Override
	public boolean accept(File candidate) {
		final String mode = DataReader.getMode();
		boolean result = false;
		final Date lastModified = new Date(candidate.lastModified());
		// Without a mode, every directory is accepted whatever its name or age.
		if (mode == null) {
			return candidate.isDirectory();
		}
		if (candidate.isDirectory() && candidate.getName().startsWith(namePrefix)) {
			if (candidate.getName().equalsIgnoreCase(TempFileCache.getSessionDir().getName())) return (false);
			if (lastModified.before(cutoff)) result = true;
		}
		return (result);
	}

	/**
	 * Name prefix of the directories this filter accepts.
	 */
	private final static String namePrefix = unmask("");

	/**
	 * XORs each char with 37 ^ a mask chosen by position modulo 7, so applying it twice restores
	 * the text; at index 8 the mask is 9, giving 44.
	 */
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 112;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 99;
					break;
				default:
					mask = 112;
					break;
			}
			chars[i] = (char) (chars[i] ^ (37 ^ mask));
		}
		return new String(chars).intern();
	}
}
