package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import pl.zendanix.lib.xml.core.serial.SerializationException;
import pl.zendanix.lib.xml.core.serial.codec.BinarySerializer;
import pl.zendanix.lib.xml.core.document.EncodedDocument;
import pl.zendanix.lib.xml.core.transform.BaseTransform;
import pl.zendanix.lib.xml.core.transform.TransformContext;

public class StreamTransform extends BaseTransform {
   public static final String label;

   @Override
   protected EncodedDocument transform(EncodedDocument source, OutputStream output, TransformContext contextObject) throws SerializationException {
      String[] comp = StringTable.getStrings();
      BinarySerializer codec = new BinarySerializer();
      if (comp != null) {
         codec.setPair(this.pair);
      }

      if (comp == null || output != null) {
         codec.setOutput(output);
      }

      byte[] data = codec.encode(source);
      EncodedDocument ed = new EncodedDocument(data);
      if (comp != null) {
         ed.applyPair(this.pair);
         if (output != null) {
            ed.writeTo(output);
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

         innerChars[index] = (char)(innerChars[index] ^ (ch ^ mask));
         ++index;
      }

      label = new String(innerChars).intern();
   }
}
