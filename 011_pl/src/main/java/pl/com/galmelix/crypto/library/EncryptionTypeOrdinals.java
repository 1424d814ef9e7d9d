package pl.com.galmelix.crypto.library;

class EncryptionTypeOrdinals {
    static final int[] encryptionOrdinals;
    
    static {
        encryptionOrdinals = new int[EncryptionType.values().length];
        try {
            encryptionOrdinals[EncryptionType.DES3EDE.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            encryptionOrdinals[EncryptionType.AES.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex2) {}
    }
}
