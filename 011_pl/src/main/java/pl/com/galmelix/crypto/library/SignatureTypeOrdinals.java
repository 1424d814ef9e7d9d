/*
 * Fills two ordinal-to-code tables once when the class loads. signatureOrdinals numbers the nine
 * listed SupportedSignatureAlgorithm constants 1 to 9, with the RSA ones first and then the ECDSA
 * ones. digestOrdinals numbers SHA1 through SHA512 from 1 to 5. Constants not listed stay 0, and
 * each store sits in its own try, so a NoSuchFieldError skips only that slot.
 */
package pl.com.galmelix.crypto.library;

class SignatureTypeOrdinals {
    /**
     * Unlike DigestTypeOrdinals.digestOrdinals, this table leaves MD5 and RIPEMD160 at 0, while
     * the codes for the five SHA constants are the same in both.
     */
    static final int[] digestOrdinals;
    static final int[] signatureOrdinals;
    
    static {
        signatureOrdinals = new int[SupportedSignatureAlgorithm.values().length];
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA1withRSA.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_256withRSA.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex2) {}
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_384withRSA.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex3) {}
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_512withRSA.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex4) {}
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.RSA_RIPEMD160.ordinal()] = 5;
        }
        catch (NoSuchFieldError ex5) {}
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA1withECDSA.ordinal()] = 6;
        }
        catch (NoSuchFieldError ex6) {}
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_256withECDSA.ordinal()] = 7;
        }
        catch (NoSuchFieldError ex7) {}
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_384withECDSA.ordinal()] = 8;
        }
        catch (NoSuchFieldError ex8) {}
        try {
            signatureOrdinals[SupportedSignatureAlgorithm.SHA2_512withECDSA.ordinal()] = 9;
        }
        catch (NoSuchFieldError ex9) {}
        // Both arrays are sized from values(), so indexing by ordinal() stays inside the array for
        // every constant.
        digestOrdinals = new int[SupportedDigestAlgorithm.values().length];
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA1.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex10) {}
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA224.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex11) {}
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA256.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex12) {}
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA384.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex13) {}
        try {
            digestOrdinals[SupportedDigestAlgorithm.SHA512.ordinal()] = 5;
        }
        catch (NoSuchFieldError ex14) {}
    }
}
