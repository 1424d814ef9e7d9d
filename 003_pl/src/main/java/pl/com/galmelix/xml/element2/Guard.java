package pl.com.galmelix.xml.element2;

/**
 * The obfuscator's switch array that this package's elements read while they parse and write
 * (written: no part holds it). It is set, not null, which keeps them on their ordinary path.
 */
public class Guard {

    private static int[] flags = new int[4];

    public static int[] getFlags() {
        return flags;
    }

    public static int[] getState() {
        return flags;
    }

    public static int[] flags() {
        return flags;
    }

    public static int[] create() {
        return flags;
    }

    public static void set(int[] value) {
        flags = value;
    }
}
