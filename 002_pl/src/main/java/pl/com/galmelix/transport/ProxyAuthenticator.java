package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if(getRequestorType() != RequestorType.PROXY) {
            return null;

        }
        String protocol = getRequestingProtocol();
        String name = System.getProperty(protocol + propertySuffixes[1]);
        String pass = System.getProperty(protocol + propertySuffixes[0]);
        return new PasswordAuthentication(name, pass != null ? pass.toCharArray() : new char[0]);

    }

    private static final String[] propertySuffixes;

    // Decodes the packed, length-prefixed string table.
    static {
        String[] tmpArr = new String[2];
        int count = 0;
        String stringData = "";
        int length = stringData.length();
        int chunkLength = '\u000e';
        int position = -1;
        while (true) {
            position++;
            char[] charArray = stringData.substring(position, position + chunkLength).toCharArray();
            int i2 = 0;
            do {
                int mask;
                switch (i2 % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                charArray[i2] = (char) (charArray[i2] ^ (35 ^ mask));
                i2++;
            } while (i2 < charArray.length);
            tmpArr[count++] = new String(charArray).intern();

            position += chunkLength;
            if (position < length) {
                chunkLength = stringData.charAt(position);
                continue;
            }
            propertySuffixes = tmpArr;
            break;
        }
    }
}
