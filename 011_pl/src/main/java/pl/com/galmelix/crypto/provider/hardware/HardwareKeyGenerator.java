/*
 * Runs a one-time key generation on a hardware provider. The static block builds a two-entry
 * string table. main creates a HardwareProvider from entry 1 and opens it before any other call.
 * It then takes the first entry of the provider's key and certificate list and asks the provider
 * to generate a key for it. The password for that call is built from the characters of entry 0.
 */
package pl.com.galmelix.crypto.provider.hardware;

import pl.com.galmelix.certrequest.CertPasswordHandler;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;

public class HardwareKeyGenerator {
    private static final String[] stringTable;

    public static void main( String[] args ) throws Exception {
        HardwareProvider p = new HardwareProvider(stringTable[1]);

        p.open();
		
		// get(0) throws IndexOutOfBoundsException when the provider reports an empty list.
		KeyCertInfo keyInfo = p.getKeyCertList().get( 0 );
		
        p.generateKey( keyInfo, new PasswordContainer(new CertPasswordHandler( stringTable[0].toCharArray() )) );
    }

    static {
		/* odszyfrowanie tablicy napisow: kolejne porcje poprzedzone swoja dlugoscia */
		String[] table = new String[2];
		// The first chunk is a fixed four characters long. Each later chunk's length is read from
		// the character just after the previous chunk, and counter++ at the top of the loop skips
		// that length character. Every character is XORed with 0x2d combined with a key that
		// repeats every seven positions, so position 8 uses the case-1 key.
		int index = 0;

		java.lang.String keyString = "";

		int len = keyString.length();
		int chunkLength = 4;
		int counter = -1;

		while (true) {
			counter++;
			char[] chars = keyString.substring(counter, counter + chunkLength).toCharArray();

			int pos = 0;
			do {
				int ascii;
				switch (pos % 7) {
					case 0:
						ascii = 0x79;
						break;
					case 1:
						ascii = 0x2f;
						break;
					case 2:
						ascii = 0x78;
						break;
					case 3:
						ascii = 0x51;
						break;
					case 4:
						ascii = 0x49;
						break;
					case 5:
						ascii = 0x4a;
						break;
					default:
						ascii = 0x32;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (0x2d ^ ascii));
				pos++;
			} while (pos < chars.length);

			table[index++] = java.lang.String.valueOf(chars).intern();
			if ((counter += chunkLength) < len) {
				chunkLength = keyString.charAt(counter);
				continue;
			}
			stringTable = table;
			break;
		}
    }
}
