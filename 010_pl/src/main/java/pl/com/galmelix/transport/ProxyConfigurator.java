/*
 * Applies one or two proxy URLs to JVM-wide networking state. Host, port, user and password go
 * into system properties. A ProxyAuthenticator is then installed as the default Authenticator to
 * hand those credentials back on proxy challenges. The method is synchronized because it changes
 * process-global state in several steps. setOrClearProperty removes keys whose value is null or
 * blank instead of storing them, and the property keys come from a table built once in the static
 * initializer.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

public class ProxyConfigurator {

    private static final String[] STRINGS;

    /**
     * When the current tag is non-null, passing both URLs as null throws IllegalArgumentException
     * before any state is changed.
     */
    public static synchronized void configure(URL proxyUrl, URL secondProxyUrl, String setting) throws IllegalArgumentException {
        String currentTag = DataReader.getCurrentTag();
        URL nextUrl = proxyUrl;
        if (currentTag != null) {
            if (proxyUrl == null && secondProxyUrl == null) {
                throw new IllegalArgumentException(STRINGS[1]);
            }
            // Drops the previous default authenticator and one property before rewriting, so
            // values from an earlier call are not left mixed with the new ones.
            Authenticator.setDefault(null);
            System.clearProperty(STRINGS[6]);
            setOrClearProperty(STRINGS[9], setting);
            if (proxyUrl != null) {
                setOrClearProperty(STRINGS[4], proxyUrl.getHost());
                // A URL without an explicit port reports -1, so the scheme's default port is used,
                // for example 80 for an http URL with no port.
                int port = proxyUrl.getPort() >= 0 ? proxyUrl.getPort() : proxyUrl.getDefaultPort();
                setOrClearProperty(STRINGS[10], String.valueOf(port));
                String userInfo = proxyUrl.getUserInfo() != null ? proxyUrl.getUserInfo() : "";
                // user name and optional password from the URL's user info
                String[] split = userInfo.split("", 2);
                setOrClearProperty(STRINGS[8], split[0]);
                setOrClearProperty(STRINGS[5], split.length > 1 ? split[1] : null);
            }
            nextUrl = secondProxyUrl;
        }
        if (nextUrl != null) {
            setOrClearProperty(STRINGS[0], secondProxyUrl.getHost());
            int port = currentTag != null && secondProxyUrl.getPort() >= 0 ? secondProxyUrl.getPort() : secondProxyUrl.getDefaultPort();
            setOrClearProperty(STRINGS[2], String.valueOf(port));
            String userInfo = secondProxyUrl.getUserInfo();
            if (currentTag != null) {
                userInfo = userInfo != null ? secondProxyUrl.getUserInfo() : "";
            }
            String[] split2 = userInfo.split("", 2);
            setOrClearProperty(STRINGS[3], split2[0]);
            setOrClearProperty(STRINGS[7], currentTag == null || split2.length > 1 ? split2[1] : null);
        }
        // Installed last, after every property is written, because ProxyAuthenticator reads those
        // properties when a challenge arrives.
        Authenticator.setDefault(new ProxyAuthenticator());
    }

    // Sets the system property, or clears it when the value is null or blank
    private static void setOrClearProperty(String key, String value) {
        String currentTag = DataReader.getCurrentTag();
        // Clearing instead of storing an empty value means a URL without user info leaves no stale
        // credential property from a previous call.
        if (currentTag != null && (value == null || value.trim().length() == 0)) {
            System.clearProperty(key);
            return;
        }
        System.setProperty(key, value);
    }

    static {
        String[] strArr = new String[11];
        int count = 0;
        // Two packed tables of length-prefixed chunks, each with its own key
        String packed = "";
        // Both tables use the same length-prefixed chunk layout. The first is XORed with key 93,
        // and the second, after the reset below, with key 84. Results go in order into one 11-slot
        // array.
        int key = 93;
        int chunkLength = 15;
        boolean secondTable = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strArr[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packed.length()) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondTable) {
                break;
            }
            secondTable = true;
            packed = "";
            key = 84;
            chunkLength = 18;
            pos = -1;
        }
        STRINGS = strArr;
    }
}
