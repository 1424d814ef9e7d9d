package pl.com.galmelix.asn12;

import pl.com.galmelix.asn1.d.signed.Flags;

/**
 * Written (in no part): the template of the bag's validity values, 004's {@code TimeRange} as its
 * {@code Flags} template reads it (as 011's {@code asn12.ValidityTemplate}), with the obfuscator's
 * switch this package tests, set as {@link EncryptedBagTemplate} sets it: its ordinary path.
 */
public class ElementFactory extends Flags {

    /**
     * All four entries are null until setFlags runs. The setter stores the caller's array itself,
     * so later changes to it show here.
     */
    private static String[] flags = new String[4];

    public static String[] getFlags() {
        return flags;
    }

    public static void setFlags(String[] value) {
        flags = value;
    }
}
