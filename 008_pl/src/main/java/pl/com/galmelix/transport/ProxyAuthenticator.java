/*
 * Supplies credentials when a proxy asks for authentication. It reads the user name and password
 * from system properties named by the requesting protocol plus one of two suffixes, which are
 * decoded when the class loads. Any other requestor type gets null, so no credentials are offered.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {

    private static final int[] MASK = {105, 106, 110, 64, 39, 10, 21};

    private static final String[] s;

    static {
        // property suffixes are kept encoded and decoded on class load
        String[] decoded = new String[2];
        int index = 0;
        String packed = "";
        int length = packed.length();
        int segmentLength = (char) 14;
        int position = -1;
        while (true) {
            position++;
            // Each segment is XORed with the key and the seven-entry mask; position is advanced
            // first to step over the length char that precedes every later segment.
            decoded[index++] = decode(packed.substring(position, position + segmentLength), 12);
            if ((position += segmentLength) >= length) {
                break;
            }
            // each following segment is prefixed by its length
            segmentLength = packed.charAt(position);
        }
        s = decoded;
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (key ^ MASK[index % 7]));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        PasswordAuthentication auth = null;

        if (getRequestorType() == RequestorType.PROXY) {
            String prot = getRequestingProtocol();
            String user = System.getProperty(prot + s[1]);
            String pass = System.getProperty(prot + s[0]);

            // A missing password becomes an empty char array. The user name is passed as read and
            // may be null.
            auth = new PasswordAuthentication(user, pass != null ? pass.toCharArray() : new char[0]);
        }

        return auth;
    }

}
