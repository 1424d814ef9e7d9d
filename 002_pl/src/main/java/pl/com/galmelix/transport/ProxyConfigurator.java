package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

public class ProxyConfigurator {
    public static synchronized void applyProxy(URL url, URL sslUrl, String excludeHostsPattern) throws IllegalArgumentException {
        if (url == null && sslUrl == null) {
            throw new IllegalArgumentException(stringTable[1]);
        }
        Authenticator.setDefault(null);
        System.clearProperty(stringTable[10]);
        setOrClearProperty(stringTable[3], excludeHostsPattern);
        if (url != null) {
            setOrClearProperty(stringTable[7], url.getHost());
            int httpPort = url.getPort() >= 0 ? url.getPort() : url.getDefaultPort();
            setOrClearProperty(stringTable[9], String.valueOf(httpPort));
            String userInfo = url.getUserInfo();
            userInfo = userInfo != null ? url.getUserInfo() : "";
            String[] strings = userInfo.split("", 2);
            setOrClearProperty(stringTable[2], strings[0]);
            setOrClearProperty(stringTable[8], strings.length > 1 ? strings[1] : null);
        }

        if (sslUrl != null) {
            setOrClearProperty (stringTable[5], sslUrl.getHost());
            int httpsPort = sslUrl.getPort() >= 0 ? sslUrl.getPort() : sslUrl.getDefaultPort();
            setOrClearProperty(stringTable[6], String.valueOf(httpsPort));
            String userInfo = sslUrl.getUserInfo();
            userInfo = userInfo != null ? sslUrl.getUserInfo() : "";
            String[] strings = userInfo.split("", 2);
            setOrClearProperty(stringTable[0], strings[0]);
            setOrClearProperty(stringTable[4], strings.length > 1 ? strings[1] : null);

        }

        Authenticator.setDefault(new ProxyAuthenticator());

    }

    // Sets the property, or clears it when the value is missing or blank.
    private static void setOrClearProperty(String name, String value) {
        if (value == null || value.trim().length() == 0) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    private static final String[] stringTable;

    // Decodes the two packed, length-prefixed string tables.
    static {
        String[] tmpArr = new String[11];
        int count = 0;
        String stringData = "";
        int length = stringData.length();
        int chunkLength = '\u000f';
        int salt = 41;
        int position = -1;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] charArray = stringData.substring(position, position + chunkLength).toCharArray();
            int i2 = 0;
            do {
                int mask;
                switch (i2 % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                charArray[i2] = (char) (charArray[i2] ^ (salt ^ mask));
                i2++;
            } while (i2 < charArray.length);
            tmpArr[count++] = new String(charArray).intern();

            position += chunkLength;
            if (position < length) {
                chunkLength = stringData.charAt(position);
                continue;
            }
            if (secondPart) {
                stringTable = tmpArr;
                break;
            }
            stringData = "";
            length = stringData.length();
            chunkLength = '\u000e';
            salt = 107;
            position = -1;
            secondPart = true;
        }
    }

}
