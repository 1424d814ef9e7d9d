/*
 * Maps each EncryptionType constant's ordinal to a fixed case number, leaving zero for constants
 * without an assignment.
 */
package pl.com.galmelix.crypto.library;

class EncryptionTypeMap {
    static final int[] ordinalIndex = new int[EncryptionType.values().length];
    
    static {
        try {
            ordinalIndex[EncryptionType.DES3EDE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        
        try {
            ordinalIndex[EncryptionType.AES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}

    }
}
