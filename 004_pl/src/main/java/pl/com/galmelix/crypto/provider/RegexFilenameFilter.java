/*
 * Accepts names whose lower-cased form fully matches a single regular expression, which the static
 * block builds once by XOR'ing each character with a seven-position key cycle and the constant 12.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.FilenameFilter;

final class RegexFilenameFilter implements FilenameFilter {

	private static final String pattern;

	static {
		char[] obfuscatedPattern = "".toCharArray();

		for (int i = 0; i < obfuscatedPattern.length; i ++) {
			int key;
			switch (i % 7) {
				case 0: key = 0x0e; break;
				case 1: key = 0x0f; break;
				case 2: key = 0x09; break;
				case 3: key = 0x22; break;
				case 4: key = 0x11; break;
				case 5: key = 0x1a; break;
				default: key = 0x43; break;
			}

			obfuscatedPattern[i] ^= key ^ 12;
		}

		pattern = new String(obfuscatedPattern).intern();
	}

	@Override
	public boolean accept(File dir, String name) {
		// matches needs the whole name to fit the pattern, not just a substring of it.
		return name.toLowerCase().matches(pattern);
	}

}
