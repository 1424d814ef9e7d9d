/*
 * Maps a URI to a display name by looking up text taken from its path in a resource bundle,
 * falling back to a prefixed uppercase form. The static block builds BUNDLE_KEYS first and only
 * then loads the bundle named by BUNDLE_KEYS[0], so that order must stay.
 */
package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedNames {

	/**
	 * Loaded once during class initialization; if getBundle finds no bundle, its
	 * MissingResourceException makes class initialization fail.
	 */
	private static ResourceBundle bundle;
	private final static String[] BUNDLE_KEYS;
	static {
		// Decodes the bundle keys from length-prefixed chunks.
		String[] keys = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '$';
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 61;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 104;
					break;
				case 4:
					mask = 121;
					break;
				case 5:
					mask = 59;
					break;
				default:
					mask = 24;
					break;
				}
				chars[index] = (char) (chars[index] ^ (119 ^ mask));
				index++;
			} while (index < chars.length);
			keys[count++] = new String(chars).intern();
			// Only one block: the loop ends once position passes the data, otherwise the char at
			// position gives the next chunk length.
			if ((position += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(position);
		}
		BUNDLE_KEYS = keys;
		bundle = ResourceBundle.getBundle(BUNDLE_KEYS[0]);
	}

	public static String lookupName(URI uri) {
		String human = uri.getPath();
		// Keeps the path text after the index that lastIndexOf returns.
		human = human.substring(
				human.lastIndexOf("") + 1,
				human.length());
		try {
			// Lookup is lowercased, so keys in the bundle must be lowercase to match.
			return bundle.getString(human.toLowerCase());
		} catch (MissingResourceException ex) {
			// A missing key yields BUNDLE_KEYS[1] followed by the uppercased text.
			return BUNDLE_KEYS[1] + human.toUpperCase() + "";
		}

	}
}
