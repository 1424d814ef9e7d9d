package pl.com.galmelix.proxy;

/**
 * Implements conversion to the http absolute path string, writing
 * non-ASCII characters as percent-encoded UTF-8 bytes.
 */
public class HttpPathEncoder {

	/** Encoded prefix put before single-digit hex numbers. */
	private static final String singleDigitPrefix = decode("", 56);

	private HttpPathEncoder() {
	}

	/**
	 * Decodes an encoded string constant with the given key.
	 */
	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 123;
				break;
			case 1:
				mask = 20;
				break;
			case 2:
				mask = 94;
				break;
			case 3:
				mask = 36;
				break;
			case 4:
				mask = 47;
				break;
			case 5:
				mask = 19;
				break;
			default:
				mask = 123;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Converts given <code>x</code> byte number to its hex form. A
	 * single-digit result gets the {@link #singleDigitPrefix} in front,
	 * otherwise "%" is put before it.
	 * 
	 * @param x
	 *            input number
	 * @return coded string
	 */
	private static String toHexEscape(int x) {
		String hex = Integer.toHexString(x);
		if (hex.length() == 1) {
			return singleDigitPrefix + hex;
		}
		hex = "%" + hex;
		return hex;
	}

	/**
	 * Encodes given unicode string. Characters "A-Za-z0-9", "-", "_",
	 * ".", "!", "~", "*", "'", "(" and ")" are kept; every other
	 * character is replaced with hex codes of its UTF-8 bytes.
	 * 
	 * @param input
	 *            string unicode string
	 * @param isSafePathPart
	 *            when "true", the "/" character is coded as well; when
	 *            "false", "/" is kept
	 * @return http absolute path
	 */
	public static String encode(String input, boolean isSafePathPart) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);

			// alphabetic [A-Za-z]
			// digit [0-9]
			if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
				sb.append(ch);

				// or safe characters "-", "_", ".", "!", "~", "*", "'", "(" and ")"
			} else if (ch == '-' || ch == '_' || ch == '.' || ch == '!' || ch == '~' || ch == '*'
					|| ch == '\'' || ch == '(' || ch == ')') {
				sb.append(ch);

				// or change unicode sign to its UTF-8 byte codes
			} else {

				// a slash is kept unless the input is a single path part
				if (!isSafePathPart && ch == '/') {
					sb.append(ch);
				} else if (ch <= 127) {
					sb.append(toHexEscape(ch));
				} else if (ch <= 0x7FF) {
					sb.append(toHexEscape(0xC0 | (ch >> 6)));
					sb.append(toHexEscape(0x80 | (ch & 0x3F)));
				} else {
					sb.append(toHexEscape(0xE0 | (ch >> 12)));
					sb.append(toHexEscape(0x80 | ((ch >> 6) & 0x3F)));
					sb.append(toHexEscape(0x80 | (ch & 0x3F)));
				}
			}
		}
		return sb.toString();
	}
}
