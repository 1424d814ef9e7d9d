/*
 * Holds the shared page and text styles for the formatted certificate text;
 * CertificateTextFormatter uses boldStyle for every label. The style names come from the strings
 * table, which decodeString fills when the class loads.
 */
package pl.com.galmelix.digitalsignature.util;

import pl.com.galmelix.common.text.PageStyle;
import pl.com.galmelix.common.text.TextStyle;

/**
 * Style definitions.
 *
 */
public class DisplayStyles {
	/**
	 * This must stay above the style fields, because they read it during static initialisation.
	 */
	private static final String[] strings =
		new String[] {decodeString("".toCharArray()), decodeString("".toCharArray()),
			decodeString("".toCharArray())
		
		};

	public static final PageStyle titleStyle = new PageStyle(strings[0]);
	public static final TextStyle boldStyle = new TextStyle(true);
	public static final TextStyle plainStyle = new TextStyle(false, true);
    public static final TextStyle emphasisStyle = new TextStyle(strings[1], true, true);
    public static final TextStyle warningStyle = new TextStyle(strings[2], true, true);

	private DisplayStyles() {
	}

	// Decodes an obfuscated string constant: XOR with a repeating five-value key
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 47;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 116;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
