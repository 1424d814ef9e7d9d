package pl.com.galmelix.asn12;

import pl.com.galmelix.asn1.d.signed.Flags;

/**
 * Written (in no part): the template of the payload's validity values, 004's {@code TimeRange} as
 * its {@code Flags} template reads it, with the obfuscator's switch this package tests (unset, its
 * ordinary path).
 */
public class ValidityTemplate extends Flags {

    /**
     * Null until setFlags is called.
     */
    private static int[] flags;

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] value) {
        // Stores the array as given, so later changes to it show through getFlags.
        flags = value;
    }
}
