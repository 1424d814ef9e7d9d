/*
 * Sets the JVM-wide proxy system properties from one or two proxy URLs. It then installs
 * ProxyAuthenticator as the default Authenticator, so the credentials taken from the URLs' user
 * info are offered on proxy challenges. Property names are decoded once at class load into an
 * eleven-entry table that every method shares. Configuration is synchronized, so concurrent calls
 * cannot interleave their property writes.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

/**
 * {@link ProxyConfigurer} is class responsible for configuration of system`s proxy properties
 * and of the default {@link Authenticator} used for proxy authentication
 */
public class ProxyConfigurer {

    private static final int[] MASK = {60, 94, 97, 116, 95, 53, 106};

    private final static String[] s;

    static {
        // property names are kept encoded and decoded on class load
        String[] decoded = new String[11];
        // The first call fills entries from zero and returns the next free index, and the second
        // call continues from there with its own key and first segment length.
        int count = decodeAll(decoded, 0, "", (char) 15, 40);
        decodeAll(decoded, count, "", (char) 14, 59);
        s = decoded;
    }

    /**
     * Returns the index just past the last entry written, so calls can be chained into one array.
     */
    private static int decodeAll(String[] target, int index, String packed, char firstLength, int key) {
        int length = packed.length();
        int segmentLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            target[index++] = decode(packed.substring(position, position + segmentLength), key);
            if ((position += segmentLength) >= length) {
                return index;
            }
            // each following segment is prefixed by its length
            segmentLength = packed.charAt(position);
        }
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

    /**
     * At least one proxy is required; when both are null the exception is thrown before any
     * property or authenticator is touched.
     */
    public static synchronized void configure(URL proxy, URL secureProxy, String nonProxyHosts) throws IllegalArgumentException {
        if (proxy == null) {
            if (secureProxy == null) {
                throw new IllegalArgumentException(s[5]);
            }
        }

        // The old authenticator is removed before properties change, and a new one is installed
        // only at the end.
        Authenticator.setDefault(null);
        System.clearProperty(s[1]);
        setSystemProperty(s[10], nonProxyHosts);

        if (proxy != null) {
            setSystemProperty(s[2], proxy.getHost());

            // A URL without an explicit port reports -1, so the scheme's default port is used
            // instead, for example 80 for an http URL.
            int port = (proxy.getPort() < 0) ? proxy.getDefaultPort() : proxy.getPort();
            setSystemProperty(s[3], String.valueOf(port));

            String userInfo = (proxy.getUserInfo() != null) ? proxy.getUserInfo() : "";
            String[] parts = userInfo.split("", 2);
            setSystemProperty(s[9], parts[0]);
            // The password is set only when the user info has a second part; otherwise null clears
            // any earlier value.
            setSystemProperty(s[4], (parts.length > 1) ? parts[1] : null);
        }

        if (secureProxy != null) {
            setSystemProperty(s[7], secureProxy.getHost());

            int port = secureProxy.getPort() < 0 ? secureProxy.getDefaultPort() : secureProxy.getPort();
            setSystemProperty(s[0], String.valueOf(port));

            String userInfo = (secureProxy.getUserInfo() != null) ? secureProxy.getUserInfo() : "";
            String[] parts = userInfo.split("", 2);
            setSystemProperty(s[6], parts[0]);
            setSystemProperty(s[8], (parts.length > 1) ? parts[1] : null);
        }

        Authenticator.setDefault(new ProxyAuthenticator());
    }

    private static void setSystemProperty(String key, String value) {
        // Null or blank values clear the key instead of storing an empty string, so a setting from
        // a previous call cannot remain.
        if (value == null || value.trim().length() == 0) System.clearProperty(key);
        else System.setProperty(key, value);
    }
}
