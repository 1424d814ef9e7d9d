/*
 * Builds a prefixed code string from a name and a connector: the two are joined, turned into bytes
 * and Base64-encoded, and a fixed prefix decoded at class load is placed in front.
 */
package pl.com.galmelix.stream;

import java.util.Base64;

public class StringCodec {
	private static final String prefix = decode("");

	/**
	 * Uses the same per-position XOR as the other helpers, with its own key set; it is called
	 * once, to set prefix.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 74;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 35;
				break;
			case 3:
				key = 126;
				break;
			case 4:
				key = 97;
				break;
			case 5:
				key = 8;
				break;
			default:
				key = 84;
				break;
			}
			chars[i] = (char) (chars[i] ^ (21 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public static String combineEncoded(String name, String connector) {
		String code = name;
		// When Environment holds a value, the null checks and the Base64 step are skipped and the
		// name itself follows the prefix.
		if (Environment.getValue() == null) {
			if (name == null)
				return null;
			if (connector == null)
				return null;
			// getBytes uses the platform default charset, so names with non-ASCII characters can
			// produce different codes on different systems.
			code = Base64.getEncoder().encodeToString((name + "" + connector).getBytes());
		}
		return prefix + code;
	}

}
