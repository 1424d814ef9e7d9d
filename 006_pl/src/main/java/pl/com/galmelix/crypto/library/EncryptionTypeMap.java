package pl.com.galmelix.crypto.library;

class EncryptionTypeMap {
   static final int[] $SwitchMap$pl$com$kir$crypto$library$EncryptionType = new int[EncryptionType.values().length];

   static {
      try {
         $SwitchMap$pl$com$kir$crypto$library$EncryptionType[EncryptionType.DES3EDE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$pl$com$kir$crypto$library$EncryptionType[EncryptionType.AES.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

   }
}
