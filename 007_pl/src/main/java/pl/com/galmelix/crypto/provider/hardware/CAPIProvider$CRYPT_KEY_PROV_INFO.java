/*
 * Maps the Windows key-provider-info record onto a JNA structure that uses the UNICODE type
 * mapper, so both name fields are read as wide strings, and unpacks its provider parameter entries
 * into separate structures.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;
import com.sun.jna.platform.win32.WinCrypt.CRYPT_KEY_PROV_PARAM;
import com.sun.jna.win32.W32APITypeMapper;

/**
 * JNA lays out and reads the fields in this order, so it has to match the native record's member
 * order or every later field is read from the wrong offset.
 */
@FieldOrder({"pwszContainerName", "pwszProvName", "dwProvType", "dwFlags", "cProvParam", "rgProvParam", "dwKeySpec"})
public class CAPIProvider$CRYPT_KEY_PROV_INFO extends Structure {
   public String pwszContainerName;
   public String pwszProvName;
   public int dwProvType;
   public int dwFlags;
   public int cProvParam;
   public Pointer rgProvParam;
   public int dwKeySpec;

   public CAPIProvider$CRYPT_KEY_PROV_INFO() {
      super(W32APITypeMapper.UNICODE);
   }

   // Views existing native memory at offset 0 and reads it at once, so the public fields hold the
   // native values as soon as the constructor returns.
   public CAPIProvider$CRYPT_KEY_PROV_INFO(Pointer memory) {
      super(memory, 0, W32APITypeMapper.UNICODE);
      this.read();
   }

   // Returns cProvParam entries; when cProvParam is 0 the loop does not run and rgProvParam is
   // never touched.
   public CRYPT_KEY_PROV_PARAM[] getParams() {
      CRYPT_KEY_PROV_PARAM[] result = new CRYPT_KEY_PROV_PARAM[this.cProvParam];

      for(int i = 0; i < result.length; ++i) {
         // Entry i is built from the pointer stored at byte offset i times the pointer size, for
         // example offset 16 for entry 2 on a 64-bit JVM, and then read so its fields are filled.
         result[i] = Structure.newInstance(CRYPT_KEY_PROV_PARAM.class, this.rgProvParam.getPointer((long)(i * Native.POINTER_SIZE)));
         result[i].read();
      }

      return result;
   }
}
