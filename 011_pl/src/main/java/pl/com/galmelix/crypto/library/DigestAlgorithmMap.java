/*
 * Builds a lookup table that turns each SupportedDigestAlgorithm constant into a fixed small
 * number, so code can branch on an algorithm by index. The array is sized from the enum's value
 * count and is filled once when the class loads.
 */
package pl.com.galmelix.crypto.library;

/**
 * Switch indices for {@link SupportedDigestAlgorithm} values.
 */
class DigestAlgorithmMap {
    /**
     * Indexed by ordinal: SHA1 through RIPEMD160 get 1 to 7 in the order assigned below, so
     * digestOrdinals[SHA256.ordinal()] is 3, and any slot left unassigned reads 0.
     */
    static final int[] digestOrdinals = new int[SupportedDigestAlgorithm.values().length];

    static {
        // Each constant is read in its own try block, so a NoSuchFieldError for one missing
        // constant leaves only that slot at 0 and the others still fill.
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA1.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA224.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA256.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA384.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA512.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            digestOrdinals[SupportedDigestAlgorithm.MD5.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            digestOrdinals[SupportedDigestAlgorithm.RIPEMD160.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
