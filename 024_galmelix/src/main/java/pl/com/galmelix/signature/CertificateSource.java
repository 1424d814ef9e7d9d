/*
 * Extends BaseCipher with a header that is fixed at construction and a two-entry string table
 * built when the class loads. The static block XOR-transforms length-prefixed segments into that
 * table. Slot 1 is published as label, and slot 0 is passed as the first argument to encodeWith on
 * every encrypt call.
 */
package pl.com.galmelix.signature;

import pl.com.galmelix.xml.elements3.BaseCipher;

public class CertificateSource extends BaseCipher {

    public static final String label;
	private static final String[] decodedStrings;

    // decodes the obfuscated string table
    static {
    	
        String[] slots = new String[2];
        int slot = 0;
        String text = "";
        int n = text.length();
        // This is the first segment's length; each later length is the character right after the
        // previous segment.
        char p = 0xb;
        int k = -1;
        while (true) {
            k++;
            char[] b = text.substring(k, k + p).toCharArray();
            int l = 0;
            do {
                int key;
                switch (l % 7) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 121;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 5;
                        break;
                    case 4:
                        key = 48;
                        break;
                    case 5:
                        key = 40;
                        break;
                    default:
                        key = 93;
                        break;
                }
                // Each character is masked with 79 XOR a key that repeats every seven positions.
                b[l] = (char) (b[l] ^ (79 ^ key));
                l++;
            } while (l < b.length);
            slots[slot++] = new String(b).intern();
            if ((k += p) < n) {
                p = text.charAt(k);
                continue;
            }
            // There is only one table, so the loop ends as soon as the cursor moves past its end.
            break;
        }
        decodedStrings = slots;
        label = decodedStrings[1];
    }

    public CertificateSource(String headerValue) {
        // The header is set in the constructor, before any encrypt call can run, so each instance
        // carries the value it was built with.
        setHeader(headerValue);
    }

    public byte[] encrypt(String pwd, String text) {
        return encodeWith(decodedStrings[0], pwd, text);
    }
}
