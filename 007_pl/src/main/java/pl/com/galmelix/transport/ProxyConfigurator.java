package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

public class ProxyConfigurator {

    private static final String[] proxyStrings;

    static {
        // decodes the obfuscated string table, stored as two length-prefixed parts
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000f';
        int offset = -1;
        int key = 92;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = 'G';
            offset = -1;
            key = 6;
            secondPart = true;
        }
        proxyStrings = decoded;
    }

    public static synchronized void applyProxy(URL firstProxy, URL secondProxy, String extraValue) throws IllegalArgumentException {
        String tag = DataReader.getCurrentTag();
        URL selected = firstProxy;
        if (tag != null) {
            if (selected == null) {
                selected = secondProxy;
            }
            if (selected == null) {
                throw passThrough(new IllegalArgumentException(proxyStrings[9]));
            }
            Authenticator.setDefault((Authenticator) null);
            System.clearProperty(proxyStrings[4]);
            setOrClearProperty(proxyStrings[5], extraValue);
            selected = firstProxy;

            // host, port and user info of the first proxy
            if (selected != null) {
                setOrClearProperty(proxyStrings[2], firstProxy.getHost());
                String portKey = proxyStrings[7];
                int port = firstProxy.getPort() >= 0 ? firstProxy.getPort() : firstProxy.getDefaultPort();
                setOrClearProperty(portKey, String.valueOf(port));
                String userInfo = firstProxy.getUserInfo();
                userInfo = userInfo != null ? firstProxy.getUserInfo() : "";
                String[] userInfoParts = userInfo.split("", 2);
                setOrClearProperty(proxyStrings[1], userInfoParts[0]);
                String passwordKey = proxyStrings[6];
                String password = userInfoParts.length > 1 ? userInfoParts[1] : null;
                setOrClearProperty(passwordKey, password);
            }
            selected = secondProxy;
        }

        // host, port and user info of the second proxy
        if (selected != null) {
            setOrClearProperty(proxyStrings[3], secondProxy.getHost());
            String portKey = proxyStrings[0];
            int port;
            if (tag != null && secondProxy.getPort() >= 0) {
                port = secondProxy.getPort();
            } else {
                port = secondProxy.getDefaultPort();
            }
            setOrClearProperty(portKey, String.valueOf(port));
            String userInfo = secondProxy.getUserInfo();
            if (tag != null) {
                userInfo = userInfo != null ? secondProxy.getUserInfo() : "";
            }
            String[] userInfoParts = userInfo.split("", 2);
            setOrClearProperty(proxyStrings[8], userInfoParts[0]);
            String passwordKey = proxyStrings[10];
            String password;
            if (tag != null && userInfoParts.length <= 1) {
                password = null;
            } else {
                password = userInfoParts[1];
            }
            setOrClearProperty(passwordKey, password);
        }

        Authenticator.setDefault(new ProxyAuthenticator());
    }

    private static void setOrClearProperty(String name, String value) {
        String tag = DataReader.getCurrentTag();
        if (tag != null && (value == null || value.trim().length() == 0)) {
            System.clearProperty(name);
            return;
        }

        System.setProperty(name, value);
    }

    private static IllegalArgumentException passThrough(IllegalArgumentException exception) {
        return exception;
    }
}
