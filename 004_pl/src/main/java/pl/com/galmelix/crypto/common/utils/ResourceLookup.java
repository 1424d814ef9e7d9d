/*
 * Maps a URI's path to a display string through a ResourceBundle that is loaded once, falling back
 * to a built string when the bundle lacks the key. The static initializer decodes three table
 * entries and uses the third as the bundle base name, so the bundle exists before resolveName can
 * run.
 */
package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceLookup {
	private static ResourceBundle bundle;

	public static String resolveName(URI filePath) {
		String name = filePath.getPath();
		final int[] flags = Options.getFlags();
		name = name.substring(name.lastIndexOf("") + 1, name.length());
		try {
			String userName = filePath.getPath();
			if (flags != null) {
				if (userName.equalsIgnoreCase("")) {
					name = strings[1];
				}
				// The key is the lower-cased name; if it is absent, MissingResourceException leads
				// to the fallback, which uses the upper-cased name.
				userName = bundle.getString(name.toLowerCase());
			}
			// With a null flags array the raw URI path is returned unchanged.
			return userName;

		} catch (MissingResourceException ex) {
			final String defaultusername = strings[0] + name.toUpperCase() + "";
			return defaultusername;
		}
	}

	private static final String[] strings;

	// Decodes the packed string table, then loads the resource bundle named by it.
	static {
		final String[] originalStrings = new String[3];
		int i = 0;
		String encrypted = "";
		int biteCount = encrypted.length();
		char index = 15;
		int currentIndex = -1;
		// A single segment with key base 96 and a first chunk length of 15; the loop ends once the
		// cursor passes the end.
		final int n = 96;
		while (true) {
			currentIndex++;
			final char[] chars = encrypted.substring(currentIndex, currentIndex
					+ index).toCharArray();
			int j = 0;
			do {
				final int mask;
				switch (j % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 90;
					break;
				case 4:
					mask = 67;
					break;
				case 5:
					mask = 81;
					break;
				default:
					mask = 84;
					break;
				}
				// Position 0 uses the key 96 ^ 59 = 91.
				chars[j] = (char) (chars[j] ^ (n ^ mask));
				j++;
			} while (j < chars.length);
			originalStrings[i++] = new String(chars).intern();
			if ((currentIndex += index) < biteCount) {
				index = encrypted.charAt(currentIndex);
			} else {
				break;
			}
		}
		strings = originalStrings;
		// getBundle throws MissingResourceException when no bundle with this base name exists,
		// which makes class initialization fail.
		bundle = ResourceBundle.getBundle(strings[2]);
	}
}
