/*
 * XML processor that signs a request under a named key. The constructor passes the marker to
 * setKeyName, and sign hands the second table entry, the document name and the request to
 * BaseXmlProcessor.buildSignature. The static block unmasks a length-prefixed character table into
 * PARTS, and its first entry becomes ELEMENT_NAME.
 */
package pl.com.galmelix.trustlist;

import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class SignedRequest extends BaseXmlProcessor {
	private static final String[] PARTS;
	public static final String ELEMENT_NAME;
	public SignedRequest(String marker) {
		setKeyName(marker);
	}
	public byte[] sign(String documentName, String request)  {
		// PARTS[1] is the second decoded chunk and is fixed at class load.
		return buildSignature(PARTS[1], documentName, request);
	}
    static {
        // chunked table, each chunk prefixed with its length and xor-masked
        final String EncryptedValue = "";
        final int EncryptedValueLen = EncryptedValue.length();
        String[] readingStringsArray = new String[2];
        char delimiterChar = 11;
        char[] reading;
        int pos, i;

        pos = -1;
        i = 0;
        while (true) {
            // The first chunk uses the preset length. Each later length is the character after a
            // chunk, which ++pos skips.
            reading = EncryptedValue.substring(++pos, pos + delimiterChar).toCharArray();
            int c = 0;
            do {
                int m = c % 7;
                // The mask repeats every seven positions and is combined with the fixed key before
                // xoring each character.
                int mask = m != 0 ? m != 1 ? m != 2 ? m != 3 ? m != 4 ? m != 5 ? 103 : 101 : 32 : 87 : 1 : 64 : 86;
                reading[c] = (char) (reading[c] ^ (64 ^ mask));
            } while (++c < reading.length);
            readingStringsArray[i++] = new String(reading).intern();

            // The loop stops once pos reaches the table end. PARTS has two slots, so a third chunk
            // would overflow it.
            if ((pos += delimiterChar) >= EncryptedValueLen) break;
            delimiterChar = EncryptedValue.charAt(pos);
        }
        PARTS = readingStringsArray;
        ELEMENT_NAME = PARTS[0];
    }
}
