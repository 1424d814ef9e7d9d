/*
 * Supplies proxy credentials to the JDK's default authentication hook and answers only proxy
 * challenges. User name and password are read at challenge time from system properties. Their keys
 * are the requesting protocol followed by fixed suffixes built once in the static initializer.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {

    private static final String[] STRINGS;

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() != Authenticator.RequestorType.PROXY) {
            // Returning null offers no credentials, so server challenges are not answered from
            // proxy settings.
            return null;
        }
        String protocol = getRequestingProtocol();
        String user = System.getProperty(protocol + STRINGS[0]);
        String password = System.getProperty(protocol + STRINGS[1]);
        // A missing password becomes an empty array rather than null, while the user name is
        // passed through as read.
        return new PasswordAuthentication(user, password != null ? password.toCharArray() : new char[0]);
    }

    static {
        String[] strArr = new String[2];
        int count = 0;
        // Packed table of length-prefixed chunks
        String packed = "";
        // The first chunk has this fixed length. Each later chunk is preceded by a character whose
        // code is its length, which pos++ steps over before the substring is taken.
        int chunkLength = 10;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                // Each character is XORed with 77 combined with a value that cycles every seven
                // positions.
                chars[index] = (char) (chars[index] ^ (77 ^ mask));
                index++;
            } while (index < chars.length);
            strArr[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packed.length()) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        STRINGS = strArr;
    }
}
