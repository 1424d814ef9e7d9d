package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import pl.zendanix.lib.xml.core.serial.SerializationException;
import pl.zendanix.lib.xml.core.serial.codec.StageOneCodec;
import pl.zendanix.lib.xml.core.document.EncodedDocument;
import pl.zendanix.lib.xml.core.transform.BaseTransform;
import pl.zendanix.lib.xml.core.transform.TransformContext;

public class ChainTransformA extends BaseTransform {
   @Override
   protected EncodedDocument transform(EncodedDocument source, OutputStream output, TransformContext contextObject) throws SerializationException {
      String[] comp = StringTable.getStrings();
      StageOneCodec codec = new StageOneCodec();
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
