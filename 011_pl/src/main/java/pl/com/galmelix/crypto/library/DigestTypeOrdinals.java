/*
 * Builds a lookup table, once when the class loads, that gives each listed
 * SupportedDigestAlgorithm constant a fixed code from 1 (SHA1) to 7 (RIPEMD160), indexed by the
 * constant's ordinal. Callers can switch on these codes instead of on ordinals. Any constant not
 * listed keeps the array default of 0, so a lookup result of 0 means no code.
 */
package pl.com.galmelix.crypto.library;

class DigestTypeOrdinals {
    static final int[] digestOrdinals;
    
    static {
        digestOrdinals = new int[SupportedDigestAlgorithm.values().length];
        // Each store has its own try, so a NoSuchFieldError for one constant leaves only that slot
        // at 0 and the remaining slots are still filled.
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA1.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA224.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex2) {}
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA256.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex3) {}
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA384.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex4) {}
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA512.ordinal()] = 5;
        }
        catch (NoSuchFieldError ex5) {}
        try {
            digestOrdinals[SupportedDigestAlgorithm.MD5.ordinal()] = 6;
        }
        catch (NoSuchFieldError ex6) {}
        try {
            digestOrdinals[SupportedDigestAlgorithm.RIPEMD160.ordinal()] = 7;
        }
        catch (NoSuchFieldError ex7) {}
    }
}
