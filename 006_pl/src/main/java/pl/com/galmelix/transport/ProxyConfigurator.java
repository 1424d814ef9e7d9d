/*
 * Points the JVM's proxy system properties at an HTTP proxy URL, a SOCKS proxy URL or both, taking
 * host, port and user info from each URL, and installs a ProxyAuthenticator as the default
 * authenticator. Property names are read from the lookupStrings table that the static initializer
 * builds at class load. The method is synchronized on the class, so concurrent calls do not
 * interleave their property writes. The default authenticator is removed before any property
 * changes and set again only once all of them are written.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

public class ProxyConfigurator {

    public static synchronized void configureProxy(final URL httpProxy, final URL socksProxy,
                                                   final String nonProxyHosts)
            throws IllegalArgumentException {
        // At least one proxy is required; passing only one leaves the other proxy's properties
        // untouched.
        if (null == httpProxy && null == socksProxy) {
            throw new IllegalArgumentException(lookupStrings[4]);
        }

        Authenticator.setDefault(null);

        System.clearProperty(lookupStrings[5]);
        setOrClearProperty(lookupStrings[9], nonProxyHosts);

        if (null != httpProxy) {
            setOrClearProperty(lookupStrings[7], httpProxy.getHost());

            final int portToUse = (httpProxy.getPort() >= 0 ? httpProxy.getPort() :
                    httpProxy.getDefaultPort());
            setOrClearProperty(lookupStrings[2], String.valueOf(portToUse));

            final String userInfo = httpProxy.getUserInfo() != null ? httpProxy.getUserInfo() : "";
            final String[] userinfos = userInfo.split("", 2);
            setOrClearProperty(lookupStrings[6], userinfos[0]);
            // Without a second part the property is cleared rather than left over from an earlier
            // call.
            setOrClearProperty(lookupStrings[1], userinfos.length > 1 ? userinfos[1] : null);
        }

        if (null != socksProxy) {
            setOrClearProperty(lookupStrings[10], socksProxy.getHost());

            final int portToUse = (socksProxy.getPort() >= 0 ? socksProxy.getPort() :
                    socksProxy.getDefaultPort());
            setOrClearProperty(lookupStrings[8], String.valueOf(portToUse));

            final String userInfo = socksProxy.getUserInfo() != null ? socksProxy.getUserInfo() : "";
            final String[] userinfos = userInfo.split("", 2);
            setOrClearProperty(lookupStrings[3], userinfos[0]);
            setOrClearProperty(lookupStrings[0], userinfos.length > 1 ? userinfos[1] : null);
        }

        Authenticator.setDefault(new ProxyAuthenticator());
    }

    // Null or blank values clear the property, anything else sets it.
    private static void setOrClearProperty(final String property, final String value) {
        if (null == value) {
            System.clearProperty(property);
        } else {
            if (0 == value.trim().length()) {
                System.clearProperty(property);
                return;
            }
            System.setProperty(property, value);
        }
    }

    private static final String[] lookupStrings;
    static {
        // The two unpack calls fill the 11 slots in order, and the second starts at the count the
        // first returns.
        String[] strings = new String[11];
        int count = 0;
        count = unpack("", '\u0013', 86, strings, count);
        unpack("", '\u0012', 41, strings, count);
        lookupStrings = strings;
    }

    // Cuts length-prefixed chunks out of the packed text and decodes each one into the target.
    private static int unpack(String entries, int chunkLength, int seed, String[] target, int count) {
        int ix = 0;
        while (true) {
            String s = entries.substring(ix, ix + chunkLength);
            target[count++] = decode(s, seed);
            ix += chunkLength;
            if (ix >= entries.length()) {
                return count;
            }
            // The char following each chunk holds the length of the next one; the first length
            // comes from the caller.
            chunkLength = entries.charAt(ix);
            ix++;
        }
    }

    private static String decode(String s, int seed) {
        char[] chars = s.toCharArray();
        int ix = 0;
        do {
            // XOR with the seed and a key chosen by index modulo 7 is its own inverse, so applying
            // it twice restores the input.
            chars[ix] = (char) (chars[ix] ^ (seed ^ keyFor(ix)));
            ix++;
        } while (ix < chars.length);
        return new String(chars).intern();
    }

    private static int keyFor(int ix) {
        switch (ix % 7) {
            case 0:
                return 23;
            case 1:
                return 49;
            case 2:
                return 67;
            case 3:
                return 72;
            case 4:
                return 1;
            case 5:
                return 107;
            default:
                return 115;
        }
    }

}
