package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import pl.zendanix.lib.xml.core.serial.SerializationException;
import pl.zendanix.lib.xml.core.serial.codec.RawSerializer;
import pl.zendanix.lib.xml.core.document.EncodedDocument;
import pl.zendanix.lib.xml.core.transform.BaseTransform;
import pl.zendanix.lib.xml.core.transform.TransformContext;

public class ChainTransformB extends BaseTransform {
   @Override
   protected EncodedDocument transform(EncodedDocument source, OutputStream output, TransformContext contextObject) throws SerializationException {
      String[] comp = StringTable.getStrings();
      RawSerializer codec = new RawSerializer();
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
}
