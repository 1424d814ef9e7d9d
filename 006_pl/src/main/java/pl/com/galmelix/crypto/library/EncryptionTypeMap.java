/*
 * Maps EncryptionAlgorithm ordinals to case numbers: DES3EDE gives 1, AES gives 2, and all others
 * stay 0.
 */
package pl.com.galmelix.crypto.library;

class EncryptionTypeMap {
   static final int[] $SwitchMap$pl$com$kir$crypto$library$EncryptionType = new int[EncryptionAlgorithm.values().length];

   static {
      // Each store is guarded on its own, so a missing constant leaves only its own slot at 0.
      try {
         $SwitchMap$pl$com$kir$crypto$library$EncryptionType[EncryptionAlgorithm.DES3EDE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$pl$com$kir$crypto$library$EncryptionType[EncryptionAlgorithm.AES.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

   }
}
