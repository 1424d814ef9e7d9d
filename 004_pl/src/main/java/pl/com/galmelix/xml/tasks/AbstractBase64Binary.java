/*
 * Gives base64 binary elements a shared encoder. At class load, a static initializer fills a
 * two-slot table of interned strings and publishes the first as encodingTag. encodeXML passes the
 * second string, with the caller's namespace and prefix, to the inherited build method.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.document.TransformBase;

public abstract class AbstractBase64Binary extends TransformBase {

	private static final String strings16[];
	
	public static final String encodingTag;
	
	static {
		String s14 = "";
		String strings[] = new String[2];
		
		int countStrings = 0;
		
		int passEnd = 12;
		
		// each chunk is XOR-decoded; the length of the next chunk follows it in the source
		for (int idx = -1; ; ) {
			
			idx++;
			
			// The first pass takes 12 characters from offset 0. Each later pass starts one past
			// the character that held its length, because idx++ skips that character.
			char array[] = s14.substring(idx, idx + passEnd).toCharArray();
			
			int internalIdx = 0;
			
			do {
				int mask;
				switch (internalIdx % 7) {
				case 0:
					mask = 46;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 101;
					break;
				case 4:
					mask = 51;
					break;
				case 5:
					mask = 8;
					break;
				default:
					mask = 11;
					break;
				}
				// The mask repeats every 7 positions and is XORed with the fixed 0x75, so position
				// 7 uses the same mask as position 0.
				array[internalIdx] ^= 0x75 ^ mask;
				internalIdx++;
			} while (internalIdx < array.length);
			
			String intern = new String(array).intern();
			
			strings[countStrings++] = intern;
			
			if ((idx += passEnd) < s14.length()) {
				passEnd = s14.charAt(idx);
			}
			else
				break;
		}
		strings16 = strings;
		
		encodingTag = strings16[0];
	}
	
	public byte[] encodeXML(final String namespace, final String prefix) {
		
		return build(strings16[1], namespace, prefix);
	}

}
