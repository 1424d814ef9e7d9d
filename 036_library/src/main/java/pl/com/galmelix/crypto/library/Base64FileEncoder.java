package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;

/**
 * Koduje zawartość pliku do Base64 i podpisuje ją
 *
 */
public class Base64FileEncoder {

	private static final String[] strings;

	// dekodowanie zaszyfrowanych napisów
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0006';
		int pos = -1;
		while (true) {
			char[] chars = packed.substring(++pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0: key = 73; break;
					case 1: key = 71; break;
					case 2: key = 41; break;
					case 3: key = 14; break;
					case 4: key = 45; break;
					case 5: key = 109; break;
					default: key = 29; break;
				}
				chars[j] = (char) (chars[j] ^ (90 ^ key));
				j++;
			}
			while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		strings = decoded;
	}

	public static void main(String[] args) throws Exception {

		String ussd = new String(DataReader.readFromFile(strings[1]), strings[2]);
		boolean x = TaskProcessor.getMarker() == null;
		SignatureLibrary xs = new SignatureLibrary(ussd);
		String[] certs = xs.listCertificates();
		PublicProvider provider = new PublicProvider();
		String content = null;
		String[] ca = certs;
		int caLen = ca.length;
		int i = 0;
		for (; i < caLen; i++) {
			content = ca[i];
			// bez flagi podpisywany jest pierwszy wpis z listy
			if (!x) {
				break;
			}
			System.out.println(strings[0] + content);
		}
		if (i >= caLen)
			content = provider.binToB64(ussd.getBytes());
		xs.signFile(content, certs[0]);
	}

}
