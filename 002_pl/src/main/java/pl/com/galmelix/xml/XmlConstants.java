/*
 * Builds a five-entry string table once, at class load, by XOR-decoding two text blocks chunk by
 * chunk, then exposes the entries as public constants in a different order: the first constant
 * takes entry 1 and the third takes entry 0.
 */
package pl.com.galmelix.xml;

public class XmlConstants {
	
	/**
	 * This field must stay above the constants because static initializers run top to bottom, so
	 * the table is filled before the constants read from it.
	 */
	private static final String[] strings = decodeStrings();
	
	public static final String firstConstant	 = strings[1];
	public static final String secondConstant	 = strings[2];
	public static final String thirdConstant	 = strings[0];
	public static final String fourthConstant	 = strings[3];
	public static final String fifthConstant	 = strings[4];
	
	static private String[] decodeStrings() {
		String[] decoded = new String[5];
		// decodeBlock returns the next free index, so the second block's strings follow the first
		// block's strings in the table.
		int count = decodeBlock(decoded, 0, "", 6, 126);
		decodeBlock(decoded, count, "", 8, 123);
		return decoded;
	}
	
	// Each chunk after the first is preceded by a character holding its length.
	static private int decodeBlock(String[] decoded, int count, String block, int firstLength, int key) {
		int position = 0;
		int chunkLength = firstLength;
		while (true) {
			String t = block.substring(position, position + chunkLength);
			decoded[count++] = new String(decode(t, key)).intern();
			int next = position + chunkLength;
			if (next >= block.length()) {
				return count;
			}
			chunkLength = block.charAt(next);
			position = next + 1;
		}
	}
	
	static private char[] decode(String encoded, int key) { 
	    char[] out = encoded.toCharArray();
	    int oi = 0;
	    do {
	      int mask;
	      switch(oi%7) {
		      case 0: mask = 56; break;
		      case 1: mask = 90; break;
		      case 2: mask = 70; break;
		      case 3: mask = 3; break;
		      case 4: mask = 28; break;
		      case 5: mask = 76; break;
		      default: mask = 53; break;
	      }
	      // Each char is XORed with key^mask, and the mask cycles every seven positions; with key
	      // 126, positions 0 and 7 both use 126^56 = 70.
	      out[oi] = (char) (out[oi]^(key^mask));
	      oi++;
	    } while (oi < out.length);
	    return out;
	}
	
	public XmlConstants() {
		
	}
}
