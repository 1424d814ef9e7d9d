/*
 * Builds a lookup table from EncryptionAlgorithm ordinals to small case numbers: 1 for DES3EDE, 2
 * for AES, and 0 for every other constant.
 */
package pl.com.galmelix.crypto.library;

class AlgorithmOrdinalMap {
   static final int[] ordinalMap;

   static {
      ordinalMap = new int[EncryptionAlgorithm.values().length];

      try {
         ordinalMap[EncryptionAlgorithm.DES3EDE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         ordinalMap[EncryptionAlgorithm.AES.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

   }
}
