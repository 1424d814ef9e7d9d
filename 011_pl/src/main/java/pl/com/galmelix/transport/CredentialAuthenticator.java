/*
 * Supplies proxy credentials to the JVM's default authentication hook by reading them from system
 * properties at challenge time. The property name is the requesting protocol followed by one of
 * two suffixes built in the static block, so the values can be set before any connection is made
 * and are looked up only when a proxy asks for credentials.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class CredentialAuthenticator extends Authenticator {
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Only proxy challenges get an answer; for server challenges the method returns null,
        // which means no credentials are offered.
        if (getRequestorType() == RequestorType.PROXY) {
            String protocol = getRequestingProtocol();
            // The property name is the protocol followed by a suffix, so an "http" request reads
            // "http" + credentialKeys[0] for the user and "http" + credentialKeys[1] for the
            // password.
            String user = System.getProperty(protocol + credentialKeys[0]);
            String pass = System.getProperty(protocol + credentialKeys[1]);
            // A missing password becomes an empty array because the PasswordAuthentication
            // constructor needs a non-null char array.
            return new PasswordAuthentication(user, pass != null ? pass.toCharArray() : new char[0]);
        }
        return null;

    }
    /**
     * Holds two suffixes: index 0 is used for the user name and index 1 for the password.
     */
    private static final String[] credentialKeys = new String[2];
    static {
        // Decodes the property name suffixes from length-prefixed segments
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = 10;
        int position = -1;
        int count = 0;
        // The first segment is 10 chars long. The length of each later segment is read from the
        // char that follows the previous segment, and the loop stops once the position passes the
        // end.
        while (true) {
            position++;
            char[] chars = encoded
                    .substring(position, position + segmentLength)
                    .toCharArray();
            int index = 0;
            do {
                char current = chars[index];
                // Each char is XORed with one of seven values, chosen by its index mod 7.
                switch (index % 7) {
                    case 0:
                        current = (char) (current ^ (49 ^ 0x48));
                        break;
                    case 1:
                        current = (char) (current ^ (49 ^ 0x7C));
                        break;
                    case 2:
                        current = (char) (current ^ (49 ^ 0x3A));
                        break;
                    case 3:
                        current = (char) (current ^ (49 ^ 0x79));
                        break;
                    case 4:
                        current = (char) (current ^ (49 ^ 0x66));
                        break;
                    case 5:
                        current = (char) (current ^ (49 ^ 0x73));
                        break;
                    default:
                        current = (char) (current ^ (49 ^ 0x69));
                        break;
                }
                chars[index] = current;
                index++;
            } while (index < chars.length);
            credentialKeys[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            break;
        }
    }
}
