package pl.com.galmelix.util;

import java.util.Locale;

/**
 * The operating system the program runs on, from the {@code os.name} system property: the
 * provider manager loads only the PKCS#11 libraries built for it (.dll, .so, .dylib), the dialogs
 * offer its library and image extensions.
 */
public class OSHelper {

    /** The name of the operating system, or null where the JVM does not say. */
    public static String getOS() {
        return System.getProperty("os.name");
    }

    private static boolean nameStartsWith(String... prefixes) {
        String os = getOS();
        if (os == null)
            return false;
        // Locale.ROOT lower-casing matches the prefixes whatever case the JVM reports, such as
        // "Windows 10" or "Mac OS X".
        os = os.toLowerCase(Locale.ROOT);
        for (String prefix : prefixes) {
            if (os.startsWith(prefix))
                return true;
        }
        return false;
    }

    public static boolean isWindows() {
        return nameStartsWith("windows");
    }

    public static boolean isMac() {
        return nameStartsWith("mac");
    }

    public static boolean isSolaris() {
        return nameStartsWith("sunos", "solaris");
    }

    /** Linux and the other Unix systems (Solaris too, which shares their .so libraries). */
    public static boolean isUnix() {
        // Solaris is also in this list, so isSolaris() and isUnix() are both true there. A name
        // starting with "mac" is not listed, so isUnix() is false on macOS.
        return nameStartsWith("linux", "freebsd", "openbsd", "netbsd", "aix", "hp-ux", "sunos", "solaris");
    }
}
