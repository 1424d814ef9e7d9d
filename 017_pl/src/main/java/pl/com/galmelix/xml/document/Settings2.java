/*
 * Holds one process-wide element prefix in a static field. Envelope, Part and Section2 prepend it
 * to their tags on every serialize call, so setPrefix changes the output of all later
 * serializations.
 */
package pl.com.galmelix.xml.document;

public class Settings2 {
	private static String prefix = decode("");

	// XOR-decodes an embedded string; the first character is always processed
	private static String decode(String encoded) {
		int[] key = {62, 3, 126, 117, 33};
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ key[index % 5]);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Not validated; because the prefix is joined to tags by string concatenation, a null here
	 * becomes the text null in front of each tag.
	 */
	public static void setPrefix(String prefix) {
		Settings2.prefix = prefix;
	}

	public static String getPrefix() {
		return prefix;
	}
}
