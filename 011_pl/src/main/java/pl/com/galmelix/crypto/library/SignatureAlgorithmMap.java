/*
 * Holds two lookup tables, one per enum, that map each SupportedSignatureAlgorithm and
 * SupportedDigestAlgorithm constant to a fixed case number starting at 1. Both arrays are sized
 * from their enums' value counts and are filled once when the class loads. A slot left unset reads
 * 0, which matches none of the numbers assigned here.
 */
package pl.com.galmelix.crypto.library;

/**
 * Switch indices for {@link SupportedSignatureAlgorithm} and {@link SupportedDigestAlgorithm} values.
 */
class SignatureAlgorithmMap {
    /**
     * RSA variants take 1 to 5 and ECDSA variants take 6 to 9, so
     * signatureOrdinals[SHA2_384withECDSA.ordinal()] is 8.
     */
    static final int[] signatureOrdinals = new int[SupportedSignatureAlgorithm.values().length];
    /**
     * This array is separate from DigestAlgorithmMap.digestOrdinals and is filled only for SHA1
     * through SHA512, as 1 to 5, so the slots for MD5 and RIPEMD160 stay 0 here.
     */
    static final int[] digestOrdinals = new int[SupportedDigestAlgorithm.values().length];

    static {
        // Each assignment sits in its own try block, so a NoSuchFieldError for a constant that is
        // missing at run time leaves just that slot at 0 and does not stop the remaining
        // assignments in either table.
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA1withRSA.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_256withRSA.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_384withRSA.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_512withRSA.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.RSA_RIPEMD160.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA1withECDSA.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_256withECDSA.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_384withECDSA.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_512withECDSA.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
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
    }
}
