package pl.com.galmelix.xml.model;

public class StringTable {
	public static final String value;

	static {
		// Every char is XORed with a fixed key and a seven-step mask.
		char[] chars = "".toCharArray();
		int[] mask = { 4, 43, 15, 61, 127, 126, 25 };
		int j=0;
		do {
			chars[j] = (char)(chars[j] ^ (57 ^ mask[j%7]));
			j++;
		} while(j < chars.length);
		value = new String(chars).intern();
	}
}
