package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;

public class ProxySettings {

    private static final String[] strings;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000f';
        int pos = -1;
        int key = 59;
        boolean secondPart = false;
        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 11;
                        break;
                    case 1:
                        salt = 8;
                        break;
                    case 2:
                        salt = 59;
                        break;
                    case 3:
                        salt = 78;
                        break;
                    case 4:
                        salt = 60;
                        break;
                    case 5:
                        salt = 66;
                        break;
                    default:
                        salt = 32;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ salt));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u000e';
            pos = -1;
            key = 12;
            secondPart = true;
        }
        strings = decoded;
    }

    private static void clearProxyProperties(String prefix) {
        Iterator iterator = Arrays.asList(new String[]{strings[21], strings[18], strings[22], strings[2], strings[1]}).iterator();
        while (iterator.hasNext()) {
            String suffix = (String) iterator.next();
            System.clearProperty((new StringBuilder(String.valueOf(prefix))).append(suffix).toString());
        }
    }

    public static synchronized void disableProxy() {
        setSystemProperty(strings[24], null);
        clearProxyProperties(strings[10]);
        clearProxyProperties(strings[19]);
        Authenticator.setDefault(null);
        System.clearProperty(strings[20]);
        setProxyFlag(false);
    }

    public static synchronized void enableProxy() {
        setSystemProperty(strings[15], null);
        clearProxyProperties(strings[8]);
        clearProxyProperties(strings[14]);
        Authenticator.setDefault(null);
        System.setProperty(strings[13], strings[12]);
        setProxyFlag(true);
    }

    public static synchronized void applyProxy(URL proxy, URL alternateProxy, String propertyValue) throws IllegalArgumentException {
        if (proxy == null && alternateProxy == null) {
            throw new IllegalArgumentException(strings[3]);
        }

        Authenticator.setDefault(null);
        System.clearProperty(strings[20]);
        setSystemProperty(strings[24], propertyValue);

        if (proxy != null) {
            setSystemProperty(strings[23], proxy.getHost());
            int port = proxy.getPort() < 0 ? proxy.getDefaultPort() : proxy.getPort();
            setSystemProperty(strings[6], String.valueOf(port));
            String userInfo = proxy.getUserInfo() != null ? proxy.getUserInfo() : "";
            String[] credentials = userInfo.split("", 2);
            setSystemProperty(strings[4], credentials[0]);
            setSystemProperty(strings[9], credentials.length > 1 ? credentials[1] : null);
        } else {
            clearProxyProperties(strings[10]);
        }

        if (alternateProxy != null) {
            setSystemProperty(strings[0], alternateProxy.getHost());
            int port = alternateProxy.getPort() < 0 ? alternateProxy.getDefaultPort() : alternateProxy.getPort();
            setSystemProperty(strings[16], String.valueOf(port));
            String userInfo = alternateProxy.getUserInfo() != null ? alternateProxy.getUserInfo() : "";
            String[] credentials = userInfo.split("", 2);
            setSystemProperty(strings[7], credentials[0]);
            setSystemProperty(strings[5], credentials.length > 1 ? credentials[1] : null);
        } else {
            clearProxyProperties(strings[19]);
        }

        Authenticator.setDefault(new ProxyAuthenticator());
        setProxyFlag(true);
    }

    // Sets the property, or clears it when the value is null or blank.
    private static void setSystemProperty(String key, String value) {
        if (value == null || value.trim().length() == 0) {
            System.clearProperty(key);
            return;
        }
        System.setProperty(key, value);
    }

    public static synchronized boolean isEnabled() {
        return Boolean.valueOf(System.getProperty(strings[11], Boolean.FALSE.toString()));
    }

    private static void setProxyFlag(boolean enabled) {
        System.setProperty(strings[17], String.valueOf(enabled));
    }
}
