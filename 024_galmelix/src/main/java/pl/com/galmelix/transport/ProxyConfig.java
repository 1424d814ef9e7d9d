/*
 * Points the JVM's HTTP and HTTPS proxy settings at the given URLs by writing system properties,
 * then installs a ProxyAuthenticator that reads credentials back from properties. A static
 * initializer builds an 11-entry string table, and configureProxy uses its entries as property
 * keys and as the exception message. setOrClearProperty turns null or blank values into removals,
 * so an empty host or a missing password clears the key rather than keeping an old value. The
 * method is synchronized on the class, so two calls cannot interleave their property writes.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.URL;

public class ProxyConfig {
    /**
     * configureProxy reads eleven fixed indexes from this table; which key sits at which index
     * depends only on the order in which the static block fills it.
     */
    private static final String[] proxyStrings;

    // Decodes the obfuscated string table.
    static {
        // Exactly eleven slots, matching the highest index used, 10.
        String[] result = new String[11];
        int resultIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char shift = 19;
        int pos = -1;
        label1:
        while(true) {
            // The seed is reset to 25 for every chunk of the first input text; the second input
            // text uses 1 instead.
            int seed = 25;
            pos++;
            String chunk = encoded.substring(pos, pos + shift);
            int state = -1;
            while (true) {
                int mode = state;
                int prevState = state;
                char[] chunkChars = chunk.toCharArray();
                int chunkLen = chunkChars.length;
                int index = 0;
                int limit = chunkLen;
                char[] buf = chunkChars;
                int seed2 = seed;
                int more;
                if (chunkLen <= 1) {
                    more = 0;
                } else {
                    more = 1;
                }
                while (true) {

                    if (more != 0) {
                        int limit2 = limit;
                        char[] buf2 = buf;
                        int seed3 = seed2;
                        limit = limit2;
                        if (limit2 <= index) {
                            int unusedLimit = limit;
                            String chunkStr = new String(buf).intern();
                            // Mode -1 (default) handles the first input text and mode 0 the
                            // second; only mode 0 publishes the table when its input runs out.
                            switch (mode) {
                                default:
                                    result[resultIndex++] = chunkStr;
                                    if ((pos += shift) < encodedLength) {
                                        shift = encoded.charAt(pos);
                                        continue label1;
                                    }
                                    // The first text is used up: switch to the second text, whose
                                    // first chunk is 25 characters long, restarting the position
                                    // before its start.
                                    encoded = "";
                                    encodedLength = encoded.length();
                                    shift = 25;
                                    pos = -1;
                                    break;
                                case 0:
                                    result[resultIndex++] = chunkStr;
                                    if ((pos += shift) < encodedLength) {
                                        shift = encoded.charAt(pos);
                                        break;
                                    }
                                    proxyStrings = result;
                                    break label1;
                            }
                            // Every chunk from here on uses seed 1, and state 0 routes the next
                            // finished chunk to case 0.
                            seed = 1;
                            pos++;
                            chunk = encoded.substring(pos, pos + shift);
                            state = 0;
                            break;
                        }
                        more = 0;
                        continue;
                    }
                    int limit3 = seed2;
                    char[] buf3 = buf;
                    int index3 = index;
                    while (true) {
                        int seed4 = limit3;
                        char[] out = buf3;
                        int unusedIndex = index3;
                        int mask;
                        char ch = buf3[index3];
                        // The key for a character is seed ^ mask, with the mask chosen by position
                        // mod 7; for example, position 3 in the first text gives 25 ^ 117 = 108.
                        switch (index % 7) {
                            case 0:
                                mask = 61;
                                break;
                            case 1:
                                mask = 98;
                                break;
                            case 2:
                                mask = 114;
                                break;
                            case 3:
                                mask = 117;
                                break;
                            case 4:
                                mask = 27;
                                break;
                            case 5:
                                mask = 5;
                                break;
                            default:
                                mask = 115;
                                break;
                        }
                        out[unusedIndex] = (char) (ch ^ (seed4 ^ mask));
                        index++;
                        // seed2 is always 25 or 1, never zero, so each pass transforms exactly one
                        // character.
                        if (seed2 != 0) {
                            more = 1;
                            break;
                        }
                        limit3 = seed2;
                        buf3 = buf;
                        index3 = seed2;
                    }
                }
            }
        }
    }

    public static synchronized void configureProxy(URL proxy_http, URL proxy_https, String nonProxyHosts)
            throws IllegalArgumentException {

        // At least one proxy is required; with both null, nothing is changed before the throw.
        if (proxy_http == null && proxy_https == null)
            throw new IllegalArgumentException(proxyStrings[6]);

        // Between this reset and the install at the end, proxy challenges find no default
        // authenticator.
        Authenticator.setDefault(null);
        // This key is cleared on every call, whatever the arguments.
        System.clearProperty(proxyStrings[9]);

        // A null or blank nonProxyHosts removes the exclusion list.
        setOrClearProperty(proxyStrings[10], nonProxyHosts);

        if (proxy_http != null) {
            setOrClearProperty(proxyStrings[5], proxy_http.getHost());
            setOrClearProperty(proxyStrings[2], String
                    .valueOf((proxy_http.getPort() < 0)
                            ? proxy_http.getDefaultPort()
                            : proxy_http.getPort()));
            String userInfo = proxy_http.getUserInfo();
            // Absent user info becomes "", so the split below always has a string to work on.
            userInfo = (userInfo != null) ? proxy_http.getUserInfo() : "";

            // user name and optional password from the URL's user info
            String[] parts = userInfo.split("", 2);
            // parts[0] always exists; an empty user info gives [""], which clears the user key.
            setOrClearProperty(proxyStrings[3], parts[0]);
            // With no second part, null is passed, which clears the password key.
            setOrClearProperty(proxyStrings[1],
                    (parts.length > 1) ? parts[1] : null);
        }

        // Same steps for HTTPS with its own keys; when proxy_https is null its keys are left as
        // they were, and likewise for HTTP.
        if (proxy_https != null) {
            setOrClearProperty(proxyStrings[4], proxy_https.getHost());
            setOrClearProperty(proxyStrings[8], String
                    .valueOf((proxy_https.getPort() < 0)
                            ? proxy_https.getDefaultPort()
                            : proxy_https.getPort()));
            String userInfo = proxy_https.getUserInfo();
            userInfo = (userInfo != null) ? proxy_https.getUserInfo() : "";
            String[] parts = userInfo.split("", 2);
            setOrClearProperty(proxyStrings[7], parts[0]);
            setOrClearProperty(proxyStrings[0],
                    (parts.length > 1) ? parts[1] : null);
        }

        // Installed last, after every property write, so its lookups see the new values.
        Authenticator.setDefault(new ProxyAuthenticator());

    }

    /**
     * Null or whitespace-only values, such as "  ", remove the key; any other value is stored
     * exactly as given, untrimmed.
     */
    private static void setOrClearProperty(String key, String value) {
        boolean condition = false;
        if (value==null)
            condition = true;
        else if(value.trim().length()==0)
            condition = true;
        if(condition){
            System.clearProperty(key);
            return;
        }
        System.setProperty(key, value);
    }

}
