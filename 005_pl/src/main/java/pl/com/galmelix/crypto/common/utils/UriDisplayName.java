/*
 * Maps the last segment of a URI's path to a localized name from a resource bundle and falls back
 * to an upper-cased form when the bundle has no entry. Two static blocks run in textual order. The
 * first fills the strings table, and the second uses strings[0] as the bundle base name, so that
 * block depends on the table being filled first.
 */
package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UriDisplayName {
	private static ResourceBundle bundle;
	private final static String[] strings;
    static {
    	String[] vals = new String[3];
    	decodeStrings(vals, 0, "", '$', 20);
        strings = vals;
    }

	public static String getLocalizedFileName(URI uri) {
		String localized = uri.getPath().substring(uri.getPath().lastIndexOf("") + 1, uri.getPath().length());
		try {
			// The candidate name may be swapped for strings[2] first, and the lookup key is always
			// the lower-cased name.
			localized = (uri.getPath().equalsIgnoreCase(""))?strings[2]:localized;
			localized = bundle.getString(localized.toLowerCase());
		} catch (MissingResourceException e) {
			// After a miss, localized still holds the name from before the lookup, so a missing
			// readme returns strings[1] followed by README.
			localized = strings[1] + localized.toUpperCase() + "";
		}
		return localized;
	}
	static
	{
		// A bundle that cannot be found makes getBundle throw during class initialization, which
		// leaves the whole class unusable.
		bundle = ResourceBundle.getBundle(strings[0]);
	}

	// Decodes the length-prefixed, XOR-masked chunks of packed into target from index on; returns the next free index.
	private static int decodeStrings(String[] target, int index, String packed, int firstLength, int key)
	{
		int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 21;
						break;
					case 1:
						mask = 26;
						break;
					case 2:
						mask = 112;
						break;
					case 3:
						mask = 106;
						break;
					case 4:
						mask = 119;
						break;
					case 5:
						mask = 19;
						break;
					default:
						mask = 15;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = packed.charAt(pos);
			} else {
				return index;
			}
		}
	}
}
