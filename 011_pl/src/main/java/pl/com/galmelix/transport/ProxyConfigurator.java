/*
 * Sets the JVM-wide HTTP and HTTPS proxy system properties from proxy URLs, then installs a
 * CredentialAuthenticator, which reads the credential properties back when a proxy challenges. The
 * property names come from the keys array, which the static block fills. Every write goes through
 * setSystemProperty, which can clear a property instead of storing an empty value. Because
 * configureProxy is synchronized, two calls cannot interleave their property writes.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

public class ProxyConfigurator {
    public static synchronized void configureProxy(URL httpProxy, URL httpsProxy, String proxyByPass)
            throws IllegalArgumentException {
        // The value of DataReader.c() controls both the argument check and how null values are
        // handled in the blocks below.
        boolean flag = DataReader.c();
        if (flag) {
            // At least one proxy URL is required; if both are null, the method throws
            // IllegalArgumentException with keys[6] as the message.
            if (httpProxy != null || httpsProxy != null) {
                // The old default authenticator is removed before the properties change; a new one
                // is installed at the end of the method.
                Authenticator.setDefault(null);
                System.clearProperty(keys[9]);
                setSystemProperty(keys[2], proxyByPass);
            } else {
                throw new IllegalArgumentException(keys[6]);
            }
        }
        if (flag && httpProxy != null) {
            setSystemProperty(keys[4], httpProxy.getHost());
            String httpProxyPortKey = keys[3];
            setSystemProperty(httpProxyPortKey, String.valueOf(httpProxy.getPort() >= 0 ? httpProxy.getPort() : httpProxy.getDefaultPort()));
            // The URL's user info is split into at most two parts: the first is stored as the user
            // and the second, if present, as the password.
            String[] httpUserPassword = (httpProxy.getUserInfo() != null ? httpProxy.getUserInfo() : "").split("", 2);
            setSystemProperty(keys[10], httpUserPassword[0]);
            // With no second part, the value is null, so setSystemProperty clears the password
            // property.
            setSystemProperty(keys[0], httpUserPassword.length > 1 ? httpUserPassword[1] : null);
        }
        // When DataReader.c() is true, this block runs only if an HTTPS proxy was given.
        if (flag ? httpsProxy != null : httpProxy != null) {
            setSystemProperty(keys[7], httpsProxy.getHost());
            String httpsProxyPortKey =  keys[5];
            // An HTTPS URL without a port gets its default port, 443.
            setSystemProperty(httpsProxyPortKey, String.valueOf(flag && httpsProxy.getPort() >= 0 ? httpsProxy.getPort() : httpsProxy.getDefaultPort()));
            String[] httpsUserPassword = (!flag || httpsProxy.getUserInfo() != null ? httpsProxy.getUserInfo() : "").split("", 2);
            setSystemProperty(keys[1], httpsUserPassword[0]);
            setSystemProperty(keys[8], !flag || httpsUserPassword.length > 1 ? httpsUserPassword[1] : null);
        }
        // A new authenticator is installed on every call; it reads the credential properties set
        // above.
        Authenticator.setDefault(new CredentialAuthenticator());
    }

    // Null or blank values remove the property instead of setting it
    private static void setSystemProperty(String property, String value) {
        // Only when DataReader.c() is true are null and blank values (for example "  ", which
        // trims to length 0) cleared; otherwise the value goes straight to setProperty.
        boolean flag = DataReader.c();
        if (flag) {
            if (value == null || value.trim().length() == 0) {
                System.clearProperty(property);
                return;
            }
        }
        System.setProperty(property, value);
    }
    /**
     * Eleven property names, filled in order by the two-part decode; configureProxy refers to them
     * by index.
     */
    private static final String[] keys = new String[11];

    static {
        // Decodes the property keys from two encoded parts, each split into length-prefixed segments
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = 18;
        int position = -1;
        int count = 0;
        // The first part uses XOR key 10 with a first segment length of 18; the second part uses
        // key 58 with a first segment length of 25.
        int key = 10;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength)
                    .toCharArray();
            int index = 0;
            do {
                char current = chars[index];
                switch (index % 7) {
                    case 0:
                        current = (char) (current ^ (key ^ 0x55));
                        break;
                    case 1:
                        current = (char) (current ^ (key ^ 0x5A));
                        break;
                    case 2:
                        current = (char) (current ^ (key ^ 0x61));
                        break;
                    case 3:
                        current = (char) (current ^ (key ^ 0x7C));
                        break;
                    case 4:
                        current = (char) (current ^ (key ^ 0x72));
                        break;
                    case 5:
                        current = (char) (current ^ (key ^ 0xB));
                        break;
                    default:
                        current = (char) (current ^ (key ^ 0x4A));
                        break;
                }
                chars[index] = current;
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < encodedLength) {
                // The next segment's length is stored in the char just after the current segment;
                // position++ at the top of the loop then steps past that char.
                segmentLength = encoded.charAt(position);
                continue;
            }
            // When the first part runs out, the loop resets its state for the second part; it ends
            // after the second part is finished.
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = 25;
            position = -1;
            key = 58;
            secondPart = true;
        }
    }
}
