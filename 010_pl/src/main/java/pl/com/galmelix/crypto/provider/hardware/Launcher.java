/*
 * Runs a one-time key generation on a hardware token. It builds a provider from the first decoded
 * string, opens it and reads the token's key and certificate list. It then wraps a password taken
 * from the second decoded string in a handler and a container, and generates a key for the first
 * entry in the list. The static block fills the strings array before main runs, and main depends
 * on both entries.
 */
package pl.com.galmelix.crypto.provider.hardware;

import java.util.List;

import pl.com.galmelix.cert.signing.CertPasswordHandler;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;

public class Launcher {
    private static final String[] strings;

    static {
        String packed = "";
        String[] decoded = new String[2];
        int count = 0;
        int start = 0;
        // The first chunk is always 20 chars long. Each later chunk's length is read from the
        // single char that comes just before it in the packed text.
        int length = 20;
        while (true) {
            decoded[count++] = decode(packed.substring(start, start + length));
            start += length;
            if (start >= packed.length()) {
                break;
            }
            // The length prefix is a char and not data, so start moves past it before the next
            // substring is taken.
            length = packed.charAt(start);
            start++;
        }
        strings = decoded;
    }

    /**
     * XORs each char with 52 combined with one of seven masks, chosen by the char's position
     * modulo 7, so the output depends only on the input. Interning lets equal results share one
     * instance.
     */
    private static String decode (String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 6;
                    break;
                case 5:
                    mask = 93;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (52 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static void main (String[] args) throws Exception {
        HardwareProvider hp = new HardwareProvider(strings[0]);
        hp.open();

        List<KeyCertInfo> keyCertList = hp.getKeyCertList();

        char[] pwd = strings[1].toCharArray();
        CertPasswordHandler passwordSource = new CertPasswordHandler(pwd);

        // get(0) needs the token to report at least one key/certificate entry; an empty list ends
        // main with an IndexOutOfBoundsException.
        hp.generateKey(keyCertList.get(0), new PasswordContainer(passwordSource));
    }
}
