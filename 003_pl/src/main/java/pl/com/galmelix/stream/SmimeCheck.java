package pl.com.galmelix.stream;

/**
 * The obfuscator's switch that {@link LineInputStream} tests (written: no part holds it).
 * Not set, it reads whole lines.
 */
public class SmimeCheck {

    /**
     * Private and never assigned, so getFlags always returns null.
     */
    private static String[] flags;

    public static String[] getFlags() {
        return flags;
    }
}
