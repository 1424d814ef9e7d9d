/*
 * Supplies credentials only for proxy authentication requests and returns null for all others. The
 * username and password are read from system properties named by the requesting protocol plus one
 * of two suffixes built when the class loads. The suffixes come from one packed string split into
 * chunks. The first chunk is 10 chars long, and the char just after each chunk gives the next
 * chunk's length. Every char is XORed with 66 ^ key, where the key repeats every 7 positions.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {

    private static final String[] propertySuffixes;

    static {
        // The array holds exactly two decoded chunks, one for the username suffix and one for the
        // password suffix.
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\n';
        int offset = -1;
        // decode the obfuscated property name suffixes
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 126;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 103;
                        break;
                    case 3:
                        key = 52;
                        break;
                    case 4:
                        key = 83;
                        break;
                    case 5:
                        key = 121;
                        break;
                    default:
                        key = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (66 ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // For a first chunk at 0..9, offset becomes 10, charAt(10) gives the next length n,
            // and the next pass reads substring(11, 11+n).
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        propertySuffixes = strings;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() == RequestorType.PROXY) {

            final String protocol = getRequestingProtocol();
            // The requesting protocol name is the prefix, so each protocol reads its own pair of
            // properties.
            final String username = System.getProperty(protocol + propertySuffixes[0]);
            final String password = System.getProperty(protocol + propertySuffixes[1]);
            // An unset password becomes an empty char array, because PasswordAuthentication takes
            // a char[].
            return new PasswordAuthentication(username, password != null ? password.toCharArray() : new char[0]);
        }
        return null;
    }
}
