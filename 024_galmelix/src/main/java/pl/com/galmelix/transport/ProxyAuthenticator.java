/*
 * Supplies proxy credentials by reading them from system properties each time the JVM asks. A
 * static initializer fills a two-entry table of property-name suffixes once, at class load.
 * getPasswordAuthentication joins the requesting protocol name with those suffixes and looks up
 * the user name and password with System.getProperty. ProxyConfig installs an instance as the
 * default Authenticator after writing its proxy properties, so every lookup sees the current
 * values.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {
    /**
     * Index 1 is the user-name suffix and index 0 the password suffix, as
     * getPasswordAuthentication uses them; assigned exactly once by the static block.
     */
    private static final String[] propertyNames;

    // Decodes the obfuscated property name suffixes.
    static {
        // Room for exactly two entries; a third chunk in the input would overflow this array.
        String[] names = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk; each later length is read from the character just after the
        // previous chunk.
        char shift = 14;
        int pos = -1;
        label1:
        while(true) {
            pos++;
            char[] chunk = encoded.substring(pos, pos + shift).toCharArray();
            int chunkLen = chunk.length;
            int index2 = 0;
            int limit = chunkLen;
            char[] buf = chunk;
            int seed = 78;
            int more;
            // more picks the next step: 0 transforms one character, 1 checks whether every
            // character of the chunk has been done.
            if (chunkLen <= 1) {
                more = 0;
            } else {
                more = 1;
            }
            while (true) {
                if (more == 0) {
                    int seed2 = seed;
                    char[] buf2 = buf;
                    int idx = index2;
                    while (true) {
                        char[] out = buf2;
                        int outIdx = idx;
                        int seed3 = seed2;
                        char ch = buf2[idx];
                        int mask;
                        // The mask cycles with period seven over the chunk position, and each
                        // character is XORed with seed ^ mask; for example, position 9 uses 9 % 7
                        // = 2, so mask 4 and key 78 ^ 4 = 74.
                        switch (index2 % 7) {
                            case 0:
                                mask = 54;
                                break;
                            case 1:
                                mask = 67;
                                break;
                            case 2:
                                mask = 4;
                                break;
                            case 3:
                                mask = 114;
                                break;
                            case 4:
                                mask = 48;
                                break;
                            case 5:
                                mask = 18;
                                break;
                            default:
                                mask = 59;
                                break;
                        }
                        out[outIdx] = (char) (ch ^ (seed3 ^ mask));
                        index2++;
                        // seed is fixed at 78, so this break always runs and each pass transforms
                        // exactly one character.
                        if (seed != 0) {
                            break;
                        }
                        seed2 = seed;
                        buf2 = buf;
                        idx = seed;
                    }
                    more = 1;
                    continue;
                }
                int limit2 = limit;
                char[] buf3 = buf;
                int idx2 = seed;
                limit = limit2;
                if (limit2 <= index2) {
                    int unusedLimit = limit;
                    String s1 = new String(buf).intern();
                    names[index++] = s1;
                    // Skips past this chunk to the next length character; once the input is used
                    // up, the table is published and the loop ends.
                    if ((pos += shift) < encodedLength) {
                        shift = encoded.charAt(pos);
                        break;
                    }
                    propertyNames = names;
                    break label1;
                }
                more = 0;
            }
        }


    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Non-proxy (server) challenges get null, so these properties are never offered to origin
        // servers.
        if (this.getRequestorType() != RequestorType.PROXY)
            return null;
        String protocol = this.getRequestingProtocol();

        String prefix = protocol;
        String userNameProperty = prefix + propertyNames[1];
        String passwordProperty = prefix + propertyNames[0];

        // Either lookup may be null; a null user name is passed on unchanged.
        String username = System.getProperty(userNameProperty);
        String password = System.getProperty(passwordProperty);

        // A missing password becomes an empty array rather than null.
        return new PasswordAuthentication(username, password != null ? password.toCharArray() : new char[0]);
    }
}
