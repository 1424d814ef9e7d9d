package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() == RequestorType.PROXY) {
            final String prot = getRequestingProtocol();
            final String user = System.getProperty(prot + strings[1]);
            final String pass = System.getProperty(prot + strings[0]);
            return new PasswordAuthentication(user, pass != null ? pass.toCharArray() : new char[0]);
        }

        return null;
    }

    private static final String[] strings;
    static {
        String[] decoded = new String[2];
        String entries = "";
        int count = 0;
        int chunkLength = '\u000e';
        int ix = 0;
        // Cuts length-prefixed chunks out of the packed text and decodes each one.
        while (true) {
            String s = entries.substring(ix, ix + chunkLength);
            decoded[count++] = decode(s, 99);
            ix += chunkLength;
            if (ix >= entries.length()) {
                break;
            }
            chunkLength = entries.charAt(ix);
            ix++;
        }
        strings = decoded;
    }

    private static String decode(String s, int seed) {
        char[] chars = s.toCharArray();
        int ix = 0;
        do {
            chars[ix] = (char) (chars[ix] ^ (seed ^ keyFor(ix)));
            ix++;
        } while (ix < chars.length);
        return new String(chars).intern();
    }

    private static int keyFor(int ix) {
        switch (ix % 7) {
            case 0:
                return 92;
            case 1:
                return 119;
            case 2:
                return 55;
            case 3:
                return 50;
            case 4:
                return 50;
            case 5:
                return 70;
            default:
                return 56;
        }
    }

}
