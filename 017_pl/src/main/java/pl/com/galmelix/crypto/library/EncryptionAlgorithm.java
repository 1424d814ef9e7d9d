package pl.com.galmelix.crypto.library;

/**
 * The symmetric ciphers a CMS envelope's content is encrypted with: the JCA name of the key, the
 * cipher transformation (CBC, PKCS#5 padding) and the algorithm's object identifier.
 */
public enum EncryptionAlgorithm {

    /**
     * Each object identifier must stay unique, since the lookup returns the first match.
     */
    DES3EDE("DESede", "DESede/CBC/PKCS5Padding", "1.2.840.113549.3.7"),
    AES("AES", "AES/CBC/PKCS5Padding", "2.16.840.1.101.3.4.1.2");

    /**
     * keyId is the algorithm name for the secret key, and algoId is the full transformation for
     * Cipher.
     */
    private final String keyId;

    private final String algoId;

    private final String dottedOid;

    EncryptionAlgorithm(String keyId, String algoId, String dottedOid) {
        this.keyId = keyId;
        this.algoId = algoId;
        this.dottedOid = dottedOid;
    }

    public String getKeyID() {
        return keyId;
    }

    public String getAlgoID() {
        return algoId;
    }

    public String getAlgoDottedOID() {
        return dottedOid;
    }

    /** The algorithm with this object identifier, or null. */
    public static EncryptionAlgorithm getFromDottedOID(String dottedOid) {
        for (EncryptionAlgorithm algorithm : values()) {
            // Compared from the constant's side, so a null argument matches nothing and the method
            // returns null.
            if (algorithm.dottedOid.equals(dottedOid)) {
                return algorithm;
            }
        }
        return null;
    }
}
