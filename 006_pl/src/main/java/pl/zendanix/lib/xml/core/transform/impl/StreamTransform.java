/*
 * Canonicalizes signature input with inclusive Canonical XML 1.0, keeping comments, and returns
 * the bytes as a new XMLSignatureInput. The writer and output stream follow the same null rules as
 * the other inclusive transforms in this package. The URI it reports is not a library constant but
 * is built once, in the static initializer, by decoding a packed label, so class initialization
 * sets label before engineGetURI can run.
 */
package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;

public class StreamTransform extends TransformSpi {
   /**
    * Decoded and interned once in the static block, then returned as this transform's URI.
    */
   public static final String label;

   @Override
   protected XMLSignatureInput enginePerformTransform(XMLSignatureInput source, OutputStream output, Transform contextObject) throws CanonicalizationException {
      String[] comp = StringTable.getKeys();
      Canonicalizer20010315WithComments codec = new Canonicalizer20010315WithComments();
      codec.setSecureValidation(this.secureValidation);

      // The writer is set whenever getKeys() returns null, even for a null output.
      if (comp == null || output != null) {
         codec.setWriter(output);
      }

      byte[] data = codec.engineCanonicalize(source);
      XMLSignatureInput ed = new XMLSignatureInput(data);
      ed.setSecureValidation(this.secureValidation);
      if (comp != null) {
         if (output != null) {
            ed.setOutputStream(output);
         }
      }

      return ed;
   }

   static {
      // decodes the packed label with key 'B'
      char[] innerChars = "".toCharArray();
      int index = 0;
      int innerCount = innerChars.length;
      char ch = 'B';
      // a string of at most one character is decoded before the bounds check
      boolean decodeFirst = innerCount <= 1;
      while (decodeFirst || index < innerCount) {
         decodeFirst = false;
         char mask;
         // The mask cycles every seven characters by position; index 9, for example, takes the
         // case 2 mask since 9 % 7 = 2.
         switch (index % 7) {
            case 0:
               mask = 27;
               break;
            case 1:
               mask = 29;
               break;
            case 2:
               mask = 127;
               break;
            case 3:
               mask = 14;
               break;
            case 4:
               mask = 110;
               break;
            case 5:
               mask = 78;
               break;
            default:
               mask = 19;
         }

         // Each character is XORed with the key character XORed with its position's mask, so
         // repeating the same step restores the packed value.
         innerChars[index] = (char)(innerChars[index] ^ (ch ^ mask));
         ++index;
      }

      label = new String(innerChars).intern();
   }

    @Override
    protected String engineGetURI() {
        return label;
    }
}
