/*
 * Maps EncryptionAlgorithm ordinals to fixed codes, DES3EDE to 1 and AES to 2, and leaves any
 * other constant at 0; each store is guarded on its own against NoSuchFieldError.
 */
package pl.com.galmelix.crypto.library;

class EncryptionTypeOrdinals {
    static final int[] encryptionOrdinals;
    
    static {
        encryptionOrdinals = new int[EncryptionAlgorithm.values().length];
        try {
            encryptionOrdinals[EncryptionAlgorithm.DES3EDE.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            encryptionOrdinals[EncryptionAlgorithm.AES.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex2) {}
    }
}
