/*
 * Subclass of SignatureBase whose static initializer decodes a two-entry string table. loadBytes
 * signs entry 0, and entry 1 is exposed as marker. The constructor only sets the identifier.
 */
package pl.com.galmelix.xml.keyloaders;

import pl.com.galmelix.xml.signing2.SignatureBase;

public class XorKeyLoaderC extends SignatureBase {
	private static final String[] keys;

	public static final String marker;

	static {
		String[] tmp = new String[2];
		int pos = 0;
		
		// Decodes the string table: each chunk is XOR-ed with the seed and a 7-step mask,
		// every chunk after the first is preceded by its length
		{
			String obf = "";
			int len = obf.length();
			// The first chunk is 7 characters long, and each later chunk length is taken from the
			// boundary character.
			int blk = 7;
			int pos2 = -1;
			
			while (true) {
				pos2++;
				String str1 = obf.substring(pos2, pos2 + blk);
				char[] tab = str1.toCharArray();
				int key = 59;

				for (int i = 0; i < tab.length; i++) {
					char mask;
					switch (i % 7) {
						case 0:
							mask = 69;
							break;
						case 1:
							mask = 123;
							break;
						case 2:
							mask = 6;
							break;
						case 3:
							mask = 13;
							break;
						case 4:
							mask = 28;
							break;
						case 5:
							mask = 83;
							break;
						default:
							mask = 80;
					}
					// Position 0 uses 59 ^ 69 = 126.
					tab[i] = (char) (tab[i] ^ (key ^ mask));
				}
				tmp[pos++] = new String(tab).intern();

				if ((pos2 += blk) >= len) {
					break;
				}
				blk = obf.charAt(pos2);
			}
		
			keys = tmp;
			marker = keys[1];
		}
	}

	public XorKeyLoaderC(String id) {
		this.setIdentifier(id);
	}
	
	/**
	 * Passes table entry 0 with dbName and prefix to signBytes and returns its bytes.
	 */
	public byte[] loadBytes(String dbName, String prefix) {
		return signBytes(keys[0], dbName, prefix);
	}
}
