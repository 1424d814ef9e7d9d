/*
 * Accepts file names that match, after lower-casing, a regular expression decoded once in the
 * static initializer. String.matches requires the whole name to match, not just part of it.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.FilenameFilter;

final class PatternFilenameFilter implements FilenameFilter {
	private final static String pattern;

	static {
		// decode the file name pattern in place; the first character is always processed
		final String enc = "";
		char[] buf = enc.toCharArray();
		final int n = buf.length;
		int index = 0;
		final int key = 100;
		do {
			int mod = index % 7;
			// Each character is XORed with the key and a constant picked by its position modulo 7.
			buf[index] ^= key ^ (mod == 0 ? 20 : mod == 1 ? 61 : mod == 2 ? 60
					: mod == 3 ? 64 : mod == 4 ? 65 : mod == 5 ? 89 : 55);
			index++;
		} while (index < n);
		pattern = new String(buf).intern();
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().matches(pattern);
	}

}
