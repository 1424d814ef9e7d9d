/*
 * Implements a transform that rejects every input by throwing a TransformationException built from
 * message key strings[1] with strings[0] as its argument, and reports strings[2] as its URI.
 */
package pl.b.a.a.a.d.a;

import java.io.OutputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

public class FailingFilter extends TransformSpi {
   private static final String[] strings;
   public static final String name;

   @Override
   protected XMLSignatureInput enginePerformTransform(XMLSignatureInput container, OutputStream output, Transform context) throws TransformationException {
      final Object[] arguments = new Object[]{strings[0]};
      throw new TransformationException(strings[1], arguments);
   }

   static {
      // Decodes the string table: length-prefixed entries, XOR-masked per position.
      String[] decoded = new String[3];
      int count = 0;
      String source = "";
      // The first entry's length comes from this char literal; every later length is read from the
      // char just before its entry.
      int entryLength = '*';
      int sourceKey = 111;
      int[] mask = {126, 63, 53, 49, 87, 51, 66};
      int position = 0;
      while(true) {
         char[] chars = source.substring(position, position + entryLength).toCharArray();
         int index = 0;
         do {
            // Each char is XORed with sourceKey XORed with the mask value at its index modulo 7,
            // so the mask repeats every seven chars.
            chars[index] = (char)(chars[index] ^ (sourceKey ^ mask[index % 7]));
            index++;
         } while(index < chars.length);

         decoded[count++] = (new String(chars)).intern();
         position += entryLength;
         if(position >= source.length()) {
            break;
         }

         entryLength = source.charAt(position);
         position++;
      }

      strings = decoded;
      name = strings[2];
   }

   @Override
   protected String engineGetURI() {
      return name;
   }
}
