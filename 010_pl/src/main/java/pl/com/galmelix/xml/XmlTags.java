package pl.com.galmelix.xml;

public class XmlTags {

	public static final String first;
	public static final String second;
	public static final String third;
	public static final String fifth;
	public static final String fourth;

	static {
		String[] table = new String[5];
		int count = decode(table, 0, "", 6, 26);
		decode(table, count, "", 6, 124);
		first = table[2];
		second = table[1];
		fifth = table[4];
		third = table[0];
		fourth = table[3];
	}

	// Decodes masked chunks of data into target from index count on; every chunk after
	// the first is preceded by a char holding its length. Returns the next free index.
	private static int decode(String[] target, int count, String data, int chunkLength, int seed) {
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (seed ^ mask(k % 7)));
				k++;
			} while (k < chars.length);
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length())
				return count;
			chunkLength = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index) {
		case 0:
			return 99;
		case 1:
			return 127;
		case 2:
			return 40;
		case 3:
			return 105;
		case 4:
			return 17;
		case 5:
			return 19;
		default:
			return 7;
		}
	}

}
