/*
 * Holds process-wide settings in static fields and lets callers change them by option name through
 * setOption. setOption matches the name case-insensitively against entries of a string table,
 * parses the value to the field's type, and records the raw key and value in a shared Properties
 * only if that succeeds. The static initializer builds that table, fills the public key constants
 * from it, creates the Properties and assigns every default, so none of these fields hold values
 * until class initialization finishes. getVersion and resolveVersion each take one of two paths
 * depending on whether the plugin array is null.
 */
package pl.com.galmelix.settings;

import java.util.Objects;
import java.util.Properties;

import pl.com.galmelix.xml.XmlElement;

public class Settings2 {

    /**
     * Receives only options that setOption applied without an exception; getProperties hands out
     * this same instance rather than a copy.
     */
    private static Properties properties;

    /**
     * Each key constant is read from a table slot other than those setOption compares against, so
     * nothing here shows that a constant is accepted by setOption.
     */
    public static final String keyB;

    public static final String keyC;

    public static final String keyD;

    public static final String keyE;

    public static final String keyF;

    public static final String keyG;

    public static final String keyH;

    public static final String keyI;

    public static final String keyJ;

    public static final String keyK;

    public static final String keyL;

    public static final String keyM;

    public static final String keyN;

    public static final String keyO;

    public static final String keyP;

    public static final String keyQ;

    public static final String keyR;

    public static final String keyS;

    public static final String keyT;

    public static final String keyU;

    public static final String keyV;

    public static final String keyW;

    public static final String keyX;

    /**
     * Its setter is private, so setOption is the only way to change it from outside; the same
     * holds for level, depth, scale, verbose, strict, compact and secure.
     */
    private static boolean ready;

    private static int level;

    private static int depth;

    /**
     * Defaults to 1, while level and depth default to 0.
     */
    private static int scale;

    private static boolean verbose;

    private static boolean strict;

    private static boolean compact;

    private static boolean secure;

    private static boolean cached;

    private static boolean logging;

    /**
     * The only flag whose default is true.
     */
    private static boolean autoSave;

    private static boolean proxied;

    private static boolean debug;

    private static boolean offline;

    private static boolean pending;

    private static String host;

    private static boolean trusted;

    /**
     * Both version fields stay null until set; their setters silently keep the old value for null
     * or for strings of 50 or more characters.
     */
    private static String primaryVersion;

    private static String fallbackVersion;

    private static boolean headless;

    private static boolean active;

    /**
     * Set by the static initializer to a three-element array with every slot null, so it is
     * non-null unless setPlugins(null) is called.
     */
    private static XmlElement[] plugins;

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean x) {
        active = x;
    }

    /**
     * The first matching name wins. Boolean.valueOf gives true only for "true" in any letter case,
     * and false for anything else including null; Integer.valueOf throws NumberFormatException for
     * null or non-numeric text, for example "abc".
     */
    public static void setOption(String key, String value) throws Exception {
        try {
            if (strings[31].equalsIgnoreCase(key)) {
                setReady(Boolean.valueOf(value).booleanValue());
            } else if (strings[35].equalsIgnoreCase(key)) {
                setIgnored(Boolean.valueOf(value).booleanValue());
            } else if (strings[18].equalsIgnoreCase(key)) {
                setLevel(Integer.valueOf(value).intValue());
            } else if (strings[43].equalsIgnoreCase(key)) {
                setDepth(Integer.valueOf(value).intValue());
            } else if (strings[40].equalsIgnoreCase(key)) {
                setScale(Integer.valueOf(value).intValue());
            } else if (strings[46].equalsIgnoreCase(key)) {
                setVerbose(Boolean.valueOf(value).booleanValue());
            } else if (strings[37].equalsIgnoreCase(key)) {
                setStrict(Boolean.valueOf(value).booleanValue());
            } else if (strings[32].equalsIgnoreCase(key)) {
                setCompact(Boolean.valueOf(value).booleanValue());
            } else if (strings[5].equalsIgnoreCase(key)) {
                setSecure(Boolean.valueOf(value).booleanValue());
            } else if (strings[3].equalsIgnoreCase(key)) {
                setCached(Boolean.valueOf(value).booleanValue());
            } else if (strings[25].equalsIgnoreCase(key)) {
                setLogging(Boolean.valueOf(value).booleanValue());
            } else if (strings[26].equalsIgnoreCase(key)) {
                setAutoSave(Boolean.valueOf(value).booleanValue());
            } else if (strings[47].equalsIgnoreCase(key)) {
                setProxied(Boolean.valueOf(value).booleanValue());
            } else if (strings[15].equalsIgnoreCase(key)) {
                setTrusted(Boolean.valueOf(value).booleanValue());
            } else if (strings[14].equalsIgnoreCase(key)) {
                setActive(Boolean.valueOf(value).booleanValue());
            } else if (strings[22].equalsIgnoreCase(key)) {
                setHeadless(Boolean.valueOf(value).booleanValue());
            } else if (strings[19].equalsIgnoreCase(key)) {
                setDebug(Boolean.valueOf(value).booleanValue());
            } else if (strings[23].equalsIgnoreCase(key)) {
                setOffline(Boolean.valueOf(value).booleanValue());
            } else if (strings[16].equalsIgnoreCase(key)) {
                // The value still reaches the Properties even when setPrimaryVersion rejects it
                // for length; the same happens for the fallback version and for the ignored
                // option.
                setPrimaryVersion(value);
            } else if (strings[42].equalsIgnoreCase(key)) {
                setFallbackVersion(value);
            } else if (strings[10].equalsIgnoreCase(key)) {
                setHost(value);
            } else if (strings[17].equalsIgnoreCase(key)) {
                setPending(Boolean.valueOf(value).booleanValue());
            } else {
                // An unknown name fails with a message made of a table entry followed by the key
                // as given.
                throw new Exception(strings[27] + key);
            }
        } catch (Exception ex) {
            // Rethrowing unchanged means any parse failure or unknown key skips the record below,
            // so the Properties never hold an option that was not applied.
            throw ex;
        }
        // The key is stored with the caller's spelling, so names differing only in case become
        // separate entries.
        properties.setProperty(key, value);
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String value) {
        host = value;
    }

    /**
     * Holds 48 entries, fixed once the static initializer finishes; other code reads entries by
     * fixed index.
     */
    private static final String[] strings;

    static {
        String[] array = new String[48];
        int next = 0;
        String text = "";
        int size = "".length();
        XmlElement[] vector = new XmlElement[3];
        // The length of the first entry is preset here instead of being read from the text; after
        // that, each length is the character just before its entry.
        char start = '\030';
        int offset = -1;
        int mode = -1;
        setPlugins(vector);
        // Together with a position-based constant, forms the per-character key; the second segment
        // uses a different value.
        int pack = 28;

        // decodes the string table, read in two segments
        decode:
        for (;;) {
            // Steps past the length character, or from -1 to 0 for the first entry.
            ++offset;
            String data = text.substring(offset, offset + start);
            char[] letters = data.toCharArray();
            int total = letters.length;
            int seed = 0;

            do {
                char symbol;

                switch (seed % 7) {
                    case 0:
                        symbol = 72;
                        break;
                    case 1:
                        symbol = 123;
                        break;
                    case 2:
                        symbol = 91;
                        break;
                    case 3:
                        symbol = 53;
                        break;
                    case 4:
                        symbol = 38;
                        break;
                    case 5:
                        symbol = 83;
                        break;
                    default:
                        symbol = 19;
                }

                // Each character is XORed with pack combined with one of seven constants picked by
                // its position modulo 7.
                letters[seed] = (char) (letters[seed] ^ (pack ^ symbol));
                ++seed;
            } while (seed < total);

            // Interning makes equal table entries share one instance.
            String word = new String(letters).intern();

            switch (mode) {
                case 0:
                    array[next++] = word;
                    // Moves offset onto the next entry's length character; the continue then lets
                    // the loop's increment step past it.
                    offset += start;
                    if (offset < size) {
                        start = text.charAt(offset);
                        continue;
                    }
                    // Publishing the table and the defaults only after the second segment ends
                    // means every key constant and default is assigned exactly once, as final
                    // fields require.
                    strings = array;
                    keyL = strings[28];
                    keyQ = strings[11];
                    keyD = strings[44];
                    keyW = strings[41];
                    keyE = strings[1];
                    keyM = strings[8];
                    keyX = strings[24];
                    keyJ = strings[39];
                    keyN = strings[34];
                    keyP = strings[33];
                    keyO = strings[36];
                    keyR = strings[4];
                    keyV = strings[7];
                    keyB = strings[12];
                    keyS = strings[2];
                    keyU = strings[9];
                    keyH = strings[38];
                    keyT = strings[21];
                    keyC = strings[29];
                    keyG = strings[0];
                    keyI = strings[13];
                    keyK = strings[45];
                    keyF = strings[20];
                    properties = new Properties();
                    ready = false;
                    level = 0;
                    depth = 0;
                    scale = 1;
                    verbose = false;
                    strict = false;
                    compact = false;
                    secure = false;
                    cached = false;
                    logging = false;
                    headless = false;
                    autoSave = true;
                    proxied = false;
                    debug = false;
                    offline = false;
                    pending = false;
                    host = null;
                    trusted = false;
                    primaryVersion = null;
                    fallbackVersion = null;
                    active = false;
                    break decode;
                default:
                    array[next++] = word;
                    offset += start;
                    if (offset < size) {
                        start = text.charAt(offset);
                        continue;
                    }
                    // With the first segment finished, the loop restarts on the second segment
                    // with mode 0, a fresh length and a new pack.
                    text = "";
                    size = "".length();
                    start = '\036';
                    offset = -1;
                    mode = 0;
                    pack = 26;
            }
        }
    }

    /**
     * With plugins null this returns primaryVersion as is, possibly null. Otherwise it returns a
     * table prefix plus primaryVersion only when both versions are non-empty and under 50
     * characters; for example primary "2.1" with fallback null gives "".
     */
    public static String getVersion() {
        if (plugins == null) {
            return primaryVersion;
        }
        return primaryVersion != null && fallbackVersion != null && !primaryVersion.isEmpty()
                && !fallbackVersion.isEmpty() && primaryVersion.length() < 50 && fallbackVersion.length() < 50
                        ? strings[30] + primaryVersion
                        : "";
    }

    public static void setPrimaryVersion(String value) {
        if (value != null && value.length() < 50) {
            primaryVersion = value;
        }
    }

    /**
     * With plugins set and both versions valid it returns fallbackVersion; otherwise it asks the
     * package for its manifest implementation version.
     */
    public static String resolveVersion() {
        if (plugins == null) {
            // fails when no primary version is set
            Objects.requireNonNull(primaryVersion);
            return fallbackVersion;
        }

        if (primaryVersion != null && fallbackVersion != null && !primaryVersion.isEmpty()
                && !fallbackVersion.isEmpty() && primaryVersion.length() < 50 && fallbackVersion.length() < 50) {
            return fallbackVersion;
        }

        String version = null;

        try {
            // getPackage can return null, and the resulting NullPointerException is caught below,
            // leaving version null.
            version = Settings2.class.getPackage().getImplementationVersion();
        } catch (Exception ex) {
        }

        // A missing or empty manifest version falls back to a fixed table entry.
        return version != null && !version.isEmpty() ? version : strings[6];
    }

    public static void setFallbackVersion(String value) {
        if (value != null && value.length() < 50) {
            fallbackVersion = value;
        }
    }

    public static void setPending(boolean x) {
        pending = x;
    }

    public static boolean isPending() {
        return pending;
    }

    public static boolean isReady() {
        return ready;
    }

    private static void setReady(boolean x) {
        ready = x;
    }

    /**
     * Always returns true, regardless of any setting.
     */
    public static boolean isAvailable() {
        return true;
    }

    // the option is accepted but has no effect
    private static void setIgnored(boolean value) {

    }

    public static int getLevel() {
        return level;
    }

    private static void setLevel(int value) {
        level = value;
    }

    public static int getDepth() {
        return depth;
    }

    private static void setDepth(int value) {
        depth = value;
    }

    public static int getScale() {
        return scale;
    }

    private static void setScale(int value) {
        scale = value;
    }

    public static boolean isVerbose() {
        return verbose;
    }

    private static void setVerbose(boolean x) {
        verbose = x;
    }

    public static boolean isStrict() {
        return strict;
    }

    private static void setStrict(boolean x) {
        strict = x;
    }

    public static boolean isCompact() {
        return compact;
    }

    private static void setCompact(boolean x) {
        compact = x;
    }

    public static boolean isSecure() {
        return secure;
    }

    private static void setSecure(boolean x) {
        secure = x;
    }

    public static boolean isCached() {
        return cached;
    }

    public static void setCached(boolean x) {
        cached = x;
    }

    public static boolean isLogging() {
        return logging;
    }

    public static void setLogging(boolean x) {
        logging = x;
    }

    public static boolean isAutoSave() {
        return autoSave;
    }

    public static void setAutoSave(boolean x) {
        autoSave = x;
    }

    public static boolean isProxied() {
        return proxied;
    }

    public static void setProxied(boolean x) {
        proxied = x;
    }

    public static boolean isTrusted() {
        return trusted;
    }

    public static void setTrusted(boolean x) {
        trusted = x;
    }

    public static boolean isHeadless() {
        return headless;
    }

    public static void setHeadless(boolean x) {
        headless = x;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean x) {
        debug = x;
    }

    public static boolean isOffline() {
        return offline;
    }

    public static void setOffline(boolean x) {
        offline = x;
    }

    /**
     * Stores the caller's array reference; setting null switches both version methods to their
     * other path.
     */
    public static void setPlugins(XmlElement[] x) {
        plugins = x;
    }

    public static XmlElement[] getPlugins() {
        return plugins;
    }

    public static Properties getProperties() {
        return properties;
    }
}
