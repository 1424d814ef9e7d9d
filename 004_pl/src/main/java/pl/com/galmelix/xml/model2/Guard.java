package pl.com.galmelix.xml.model2;

/**
 * The switch array that the trusted-list model's elements read while they parse and write
 * (Guard.getFlags, getState, get; Chapter sets a new one). It is set, not null, which keeps them on
 * their ordinary path.
 */
public class Guard {

    /**
     * Five slots, all zero at first. set may replace the array, even with null.
     */
    private static int[] flags = new int[5];

    /**
     * getFlags, getState and get return the same array, so a write through one shows in the
     * others.
     */
    public static int[] getFlags() {
        return flags;
    }

    public static int[] getState() {
        return flags;
    }

    public static int[] get() {
        return flags;
    }

    public static void set(int[] value) {
        flags = value;
    }
}
