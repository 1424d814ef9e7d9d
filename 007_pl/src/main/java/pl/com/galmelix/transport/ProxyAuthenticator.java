package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {

    private static final String[] propertySuffixes;

    static {
        // decodes the obfuscated string table
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000e';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (18 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        propertySuffixes = decoded;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (this.getRequestorType() != Authenticator.RequestorType.PROXY) {
            return null;
        }

        String protocol = this.getRequestingProtocol();
        StringBuilder builder = new StringBuilder();
        builder.append(protocol);
        String[] suffixes = propertySuffixes;
        builder.append(suffixes[1]);
        String user = System.getProperty(builder.toString());
        builder = new StringBuilder();
        builder.append(protocol);
        builder.append(suffixes[0]);
        String password = System.getProperty(builder.toString());
        return new PasswordAuthentication(user, password != null ? password.toCharArray() : new char[0]);
    }
}
