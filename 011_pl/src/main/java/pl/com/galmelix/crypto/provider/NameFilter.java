/*
 * Accepts a file name when its lower-case form matches, as a whole, the regular expression built
 * once in the static block.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.FilenameFilter;

final class NameFilter implements FilenameFilter {
	private static final String pattern;

	@Override
	public boolean accept(File dir, String file) {
		return file.toLowerCase().matches(pattern);
	}

	static {
		char[] tmpStr = "".toCharArray();
		for (int i = 0; i < tmpStr.length; i++)
			tmpStr[i] = (char) (tmpStr[i] ^ (12 ^ "\036.zL' \007".charAt(i % 7)));
		pattern = (new String(tmpStr)).intern();
	}
}
