/*
 * Maps message keys to text from a resource bundle named after this class, and maps code strings
 * to small integer indices by comparing them with a table of string constants. The table is built
 * once by the static initializer, which also sets the static bundle name to an empty string. That
 * name decides how much of the comparison chain lookupIndex runs: a null name checks one code, any
 * other value checks them all.
 */
package pl.com.galmelix.crypto.library.c;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManagerLib {

	private static String bundleName;

	public static String getMessage(String key) {
		try {
			return ResourceBundle.getBundle(MessageManagerLib.class.getName())
					.getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle or key never propagates; a fixed table entry is returned as the
			// message instead.
			return decodedStrings[6];
		}
	}

	/**
	 * Several codes share an index, so the result is only a category in 0..4. For example, entries
	 * 8, 9 and 0 all give 0. A null code throws NullPointerException at the first equals.
	 */
	@SuppressWarnings("static-access")
	public static int lookupIndex(String code) {
		final String bName = getBundleName();
		boolean equals = code.equals(decodedStrings[8]);

		// In this mode an unknown code gives 0 rather than -1, and a match gives 1 where the full
		// chain would give 0.
		if (null == bName) {
			// without a name only the first code is checked
			return equals ? 1 : 0;
		}
		if (equals) {
			return 0;
		}
		equals = code.equals(decodedStrings[3]);
		if (equals) {
			return 1;
		}
		equals = code.equals(decodedStrings[9]);
		if (equals) {
			return 0;
		}
		equals = code.equals(decodedStrings[7]);
		if (equals) {
			return 1;
		}
		equals = code.equals(decodedStrings[4]);
		if (equals) {
			return 2;
		}
		equals = code.equals(decodedStrings[2]);
		if (equals) {
			return 3;
		}
		equals = code.equals(decodedStrings[5]);
		if (equals) {
			return 4;
		}
		equals = code.equals(decodedStrings[1]);
		if (equals) {
			return 2;
		}
		equals = code.equals(decodedStrings[0]);
		if (equals) {
			return 0;
		}
		equals = code.equals(decodedStrings[10]);
		if (equals) {
			return 1;
		}
		// Only reached when a bundle name is set and none of the ten compared entries match.
		return -1;
	}

	public static void setBundleName(String bundleName) {
		MessageManagerLib.bundleName = bundleName;
	}

	public static String getBundleName() {
		return bundleName;
	}

	private final static String[] decodedStrings;
	// Decodes the string constants of this class from two groups with different keys.
	static {
		final String[] strings = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int len = 15;
		// The name is made non-null, so lookupIndex runs the full chain unless setBundleName(null)
		// is called later.
		setBundleName("");
		int key = 16;
		boolean secondGroup = false;
		int index = -1;
		while (true) {
			// Each chunk starts one past index. The character right after a chunk holds the next
			// chunk's length.
			final char[] chars = packed.substring(++index, index + len).toCharArray();
			int pos = 0;
			do {
				final char rint;
				if (pos % 7 == 0) {
					rint = (char) 64;
				} else if (pos % 7 == 1) {
					rint = (char) 65;
				} else if (pos % 7 == 2) {
					rint = (char) 9;
				} else if (pos % 7 == 3) {
					rint = (char) 85;
				} else if (pos % 7 == 4) {
					rint = (char) 123;
				} else if (pos % 7 == 5) {
					rint = (char) 91;
				} else {
					rint = (char) 57;
				}
				// The per-character mask is the group key XORed with a seven-step cycle. At pos 0
				// or 7 in the first group it is 16 ^ 64 = 80.
				chars[pos] = (char) (chars[pos] ^ (key ^ rint));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			index += len;
			if (index < packedLength) {
				len = packed.charAt(index);
				continue;
			}
			// When the first group runs out, the loop switches to the second group with key 64 and
			// a first length of 18. When that group runs out too, the loop stops.
			if (secondGroup) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			len = 18;
			key = 64;
			secondGroup = true;
			index = -1;
		}
		decodedStrings = strings;
	}
}
