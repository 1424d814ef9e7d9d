package org.mozilla.jss.util;

/**
 * Shared debug flag. The check and logging hooks do nothing.
 */
public class f {

    private static boolean b;

    static {
        if (b()) {
            b(true);
        }
    }

    public static void a(boolean condition) {
    }

    public static void a(boolean condition, String message) {
    }

    public static void a(String message) {
    }

    public static void a() {
    }

    public static void b(String message) {
    }

    /**
     * Sets the debug flag.
     */
    public static void b(boolean enabled) {
        b = enabled;
    }

    /**
     * Returns the debug flag.
     */
    public static boolean b() {
        return b;
    }

    /**
     * True if the debug flag is off.
     */
    public static boolean c() {
        if (!b()) {
            return true;
        }
        return false;
    }
}
